/*
 * onCreate builds the row list, checks every row, and lets a tap on a row toggle its check. The
 * list and the adapter share the same ProcessWrapper objects, so coolDown reads the checks
 * straight from them. coolDown asks the system to stop each checked package's background
 * processes, writes the two preferences, clears GlobalData.processDataList, and hands over to
 * CpuCoolerResultActivity, finishing this screen. Back and the toolbar's up arrow both go through
 * onBackPressed.
 */
package com.zenrivik.cleanupmaster.cpucooler;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivik.cleanupmaster.BoostListActivity;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;

import java.util.ArrayList;

/**
 * Lists the apps heating the CPU, all checked: the processes CpuCoolerAnimationActivity collected
 * (up to Android M) or, when it could see none, the installed user apps, whose background
 * processes are what can be stopped. "Cool down" kills the checked ones, saves LASTCOOLTIME and
 * the temperature after it as AFTERCOOLTEMP, and opens the result screen.
 */
public class CpuCoolerActivity extends AppCompatActivity {

    public ListView listView;
    public TextView headerText;
    public Button coolButton;
    public BoostListActivity.ProcessAdapter adapter;
    public ArrayList<ProcessWrapper> processes;
    public boolean notiResultBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cpu_scan_title);
        notiResultBack = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

        // A copy of the list, so clearing GlobalData.processDataList in coolDown leaves these rows
        // alone; the ProcessWrapper objects themselves are still shared with it.
        processes = new ArrayList<>(GlobalData.processDataList);
        if (processes.isEmpty()) {
            // Only appname and name are filled for these rows. name takes app.pname, the value
            // coolDown passes to killBackgroundProcesses, which expects a package name.
            for (PackageInfoStruct app : new AppDetails(this).getInstalledUserApps()) {
                ProcessWrapper process = new ProcessWrapper();
                process.appname = app.appname;
                process.name = app.pname;
                processes.add(process);
            }
        }
        for (ProcessWrapper process : processes) {
            process.ischecked = true;
        }

        listView = (ListView) findViewById(R.id.lv_cooler);
        headerText = (TextView) findViewById(R.id.tv_cooler_header);
        coolButton = (Button) findViewById(R.id.btn_cool_down);
        // The header's number is the row count, set before any row is unchecked.
        headerText.setText(getString(R.string.heating_apps, processes.size()));
        adapter = new BoostListActivity.ProcessAdapter(this, processes, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Flips the row's check and redraws so the adapter shows the new state.
            processes.get(position).ischecked = !processes.get(position).ischecked;
            adapter.notifyDataSetChanged();
        });
        coolButton.setOnClickListener(v -> coolDown());
    }

    public final void coolDown() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int killed = 0;
        for (ProcessWrapper process : processes) {
            if (process.ischecked) {
                // Stops only the background processes of that package; the count tracks packages
                // asked to stop, not processes ended.
                activityManager.killBackgroundProcesses(process.name);
                killed++;
            }
        }
        // Stops with a hint only when there are rows but none is checked; an empty list goes on to
        // the result screen.
        if (killed == 0 && !processes.isEmpty()) {
            Toast.makeText(this, R.string.select_app_to_cool, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPrefUtil prefUtil = new SharedPrefUtil(this);
        // Milliseconds since the epoch, stored as text.
        prefUtil.saveString("LASTCOOLTIME", System.currentTimeMillis() + "");
        // The result screen shows 40 for a stored 0 (no reading).
        prefUtil.saveString("AFTERCOOLTEMP", readTemperature() + "\u00B0C");
        // With the shared list empty, the next visit here falls back to the installed user apps
        // unless the list is filled again first.
        GlobalData.processDataList.clear();
        GlobalData.loadAds = false;
        startActivity(new Intent(this, CpuCoolerResultActivity.class)
                .putExtra("DATA", getResources().getString(R.string.normaltemp))
                .putExtra("TYPE", "COOLER"));
        // Finishing keeps Back on the result screen from returning to this list.
        finish();
    }

    /**
     * The device temperature in whole degrees Celsius from the battery sensor, 0 when there is no
     * reading.
     */
    public final int readTemperature() {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_TEMPERATURE is in tenths of a degree, and integer division truncates, so 315 gives
        // 31.
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    @Override
    public void onBackPressed() {
        // When started with NOTI_RESULT_BACK true, HomeActivity is opened before this screen
        // closes.
        if (notiResultBack) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
