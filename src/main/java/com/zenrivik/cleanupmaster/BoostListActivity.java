/*
 * Copies the shared process list shallowly, so each row is the same ProcessWrapper object that
 * GlobalData holds, and toggling a row's check mark changes it there too. Row taps and the Boost
 * button both work through the check flags: a tap flips a flag and refreshes the totals, and
 * boost() reads the flags to choose what to kill and how much memory to report. ProcessAdapter is
 * a public static nested class, and CacheDeleteScreen reuses it with the check boxes hidden.
 * saveBoostTime needs only a Context.
 */
package com.zenrivik.cleanupmaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running apps that BoostAnimationScreen found (GlobalData.processDataList, up to
 * Android M), all checked. "Boost" kills the checked ones, records the boost time and the RAM
 * percent after it, and shows the boost animation with the memory freed.
 */
public class BoostListActivity extends AppCompatActivity {

    public ListView listView;
    public TextView totalText;
    public Button boostButton;
    public ProcessAdapter adapter;
    public ArrayList<ProcessWrapper> processes;
    /**
     * Both are read from the launching intent, and either one makes leaving this screen open
     * HomeActivity first.
     */
    public boolean redirectNoti, notiResultBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.phone_boost_small);
        redirectNoti = getIntent().getBooleanExtra("REDIRECTNOTI", false);
        notiResultBack = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

        // A copy of the list, so clearing GlobalData.processDataList in boost() leaves this
        // adapter's rows in place until finish().
        processes = new ArrayList<>(GlobalData.processDataList);
        listView = (ListView) findViewById(R.id.lv_boost);
        totalText = (TextView) findViewById(R.id.tv_boost_total);
        boostButton = (Button) findViewById(R.id.btn_boost);
        adapter = new ProcessAdapter(this, processes, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The flag is the whole selection model; the row's check box only mirrors it on the
            // next getView.
            processes.get(position).ischecked = !processes.get(position).ischecked;
            adapter.notifyDataSetChanged();
            updateTotal();
        });
        boostButton.setOnClickListener(v -> boost());
        updateTotal();
    }

    /**
     * Sums the sizes of checked rows only: a 10 MB checked row and a 5 MB unchecked row give 10
     * MB, and no checked rows give 0.
     */
    public final long checkedSize() {
        long size = 0;
        for (ProcessWrapper process : processes) {
            if (process.ischecked) size += process.size;
        }
        return size;
    }

    public final void updateTotal() {
        // One formatted string feeds both the summary line and the button label, so the two show
        // the same figure.
        String size = Util.convertBytes(checkedSize());
        totalText.setText(getString(R.string.boost_selected, size));
        boostButton.setText(getString(R.string.boost_button, size));
    }

    public final void boost() {
        ArrayList<ProcessWrapper> checked = new ArrayList<>();
        for (ProcessWrapper process : processes) {
            if (process.ischecked) checked.add(process);
        }
        // With nothing checked, no process is killed and no boost time is saved.
        if (checked.isEmpty()) {
            Toast.makeText(this, R.string.select_app_to_boost, Toast.LENGTH_SHORT).show();
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        long freed = 0;
        for (ProcessWrapper process : checked) {
            activityManager.killBackgroundProcesses(process.name);
            // The freed figure is the sum of the sizes recorded at scan time, not a measurement
            // taken after the kill.
            freed += process.size;
        }
        saveBoostTime(this);
        // Emptying the shared list leaves nothing of this scan for the next reader of
        // GlobalData.processDataList, while this screen's own copy is unaffected.
        GlobalData.processDataList.clear();
        startActivity(new Intent(this, JunkDeleteAnimationScreen.class)
                .putExtra("DATA", "" + Util.convertBytes(freed))
                .putExtra("TYPE", "BOOST")
                .putExtra("REDIRECTNOTI", true));
        // Finishing removes this list from the back stack, so back from the animation does not
        // return here.
        finish();
    }

    /**
     * Saves the boost time and, under RAMPAUSE / RAMATPAUSE, the time and RAM percent in use after
     * it, as BoostAnimationScreen does.
     */
    public static void saveBoostTime(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Percent of RAM in use, by integer division: 4,000,000,000 total and 1,000,000,000
        // available give 75, and a zero total yields 0 instead of dividing by zero.
        long percentUsed = memoryInfo.totalMem > 0 ? (memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem : 0;
        SharedPrefUtil prefUtil = new SharedPrefUtil(context);
        // All three values are stored as decimal strings, and the two timestamps come from
        // separate clock reads, so they may differ by a few milliseconds.
        prefUtil.saveString(SharedPrefUtil.LASTBOOSTTIME, System.currentTimeMillis() + "");
        prefUtil.saveString("RAMPAUSE", System.currentTimeMillis() + "");
        prefUtil.saveString("RAMATPAUSE", percentUsed + "");
    }

    @Override
    public void onBackPressed() {
        if (redirectNoti || notiResultBack) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as back, including the HomeActivity
            // redirect.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of apps: icon (by package, the part of the process name before ':'), label, size when
     * known and, if shown, the check box.
     */
    public static class ProcessAdapter extends BaseAdapter {
        public Context context;
        public List<ProcessWrapper> items;
        public boolean showCheckBox;

        public ProcessAdapter(Context context, List<ProcessWrapper> items, boolean showCheckBox) {
            this.context = context;
            this.items = items;
            this.showCheckBox = showCheckBox;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, since the adapter declares no stable IDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its previous contents, so every view below is set again on each
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_boost_app, parent, false);
            }
            ProcessWrapper item = items.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            TextView name = (TextView) convertView.findViewById(R.id.tv_app_name);
            TextView size = (TextView) convertView.findViewById(R.id.tv_app_size);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_app);
            try {
                // Taking the part before ':' turns a process name such as com.example.app:remote
                // into its package com.example.app, and a package the system doesn't know falls
                // back to the generic Android icon.
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.name.split(":")[0]));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.drawable.ic_android);
            }
            name.setText(item.appname);
            size.setText(Util.convertBytes(item.size));
            // Rows with a size of 0 or less hide the size text.
            size.setVisibility(item.size > 0 ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.ischecked);
            checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
