/*
 * Lists installed apps that used network data in a chosen period, with download, upload and total
 * figures. The screen first needs the phone-state permission and, from API 23, usage access.
 * onCreate, onResume and onPermissionsGranted check both and send the user to the system
 * usage-access screen when needed. loadUsageData runs collectTrafficTotals off the main thread,
 * which fills appinfo through collectInstalledApps with per-app byte counts since
 * getRangeStartTime(rangePos). Back on the main thread, the totals and the sorted list are drawn.
 * The range spinner sets rangePos and triggers a reload, and the loading flag allows only one load
 * at a time.
 */
package com.zenrivik.cleanupmaster.datausage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.usage.NetworkStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.BounceScrollView;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.RuntimePermissionsActivity;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.Util.UtilityList;
import com.zenrivik.cleanupmaster.model.DataUsageWrapper;
import com.zenrivik.cleanupmaster.notificationcleaner.SettingOverlayScreen;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DataUsageActivity extends RuntimePermissionsActivity {

    /**
     * Spinner labels; each index is a rangePos that getRangeStartTime maps to a start time, from 0
     * for one day back through 3 for one year.
     */
    public String[] strings = {"Daily", "Weekly", "Monthly", "Yearly"};
    public long totalRxBytes;
    public long totalTxBytes;
    /**
     * Device-wide received plus sent bytes from TrafficStats; shown as the total only below API
     * 23.
     */
    public long initialTotalBytes;
    public TextView downloadunit, uploadunit;
    public ListView appListView;
    public TextView download, upload, totaldata;
    public Spinner spinnerDataUsage;
    /**
     * Replaced by a new list on every load in collectTrafficTotals on the worker thread, and read
     * on the main thread after that load ends.
     */
    public ArrayList<DataUsageWrapper> appinfo;
    public RelativeLayout hiddenlayout;
    public ProgressDialog progressDialog;
    public LinearLayout layrang;
    /**
     * Index into strings for the range to load; set only when a spinner selection is accepted.
     */
    public int rangePos = 0;
    /**
     * permavaialble gates spinner-triggered loads and never goes back to false once set; loading
     * is true while a load task runs.
     */
    public boolean permavaialble, loading;
    public String logTag = "DataUsageActivity";
    public BounceScrollView sv;
    public TextView txt_perm;
    /**
     * When true, back and the toolbar up button open HomeActivity before this screen closes.
     */
    public boolean createNew = false;

    @Override
    public void onBackPressed() {
        if (createNew) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage);
        // Keeps the screen on during the first load; onPostExecute clears FLAG_KEEP_SCREEN_ON once
        // data is shown.
        try{getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch(Exception e){e.printStackTrace();}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // request the phone state permission
        GlobalData.phone_state_Permission = true;
        // 909 is the request code passed along; onPermissionsGranted below does not look at its
        // requestCode.
        callRequestAppPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, R.string.runtime_permissions_phonestate, 909);
        bindViews();
        // Spinner listeners are set up only if no adapter is attached yet.
        if (spinnerDataUsage.getAdapter() == null) {
            if (hasUsageAccess()) {
                permavaialble = true;
            }
            // Any touch marks the spinner as usable, so a selection the user makes afterwards
            // loads data even when usage access was missing at startup; returning false lets the
            // spinner still handle the touch.
            spinnerDataUsage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    permavaialble = true;
                    return false;
                }
            });
            spinnerDataUsage.setAdapter(new ArrayAdapter<String>(DataUsageActivity.this, android.R.layout.simple_list_item_1, strings));
            spinnerDataUsage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selections, including the one the spinner reports after its adapter is set,
                    // load nothing until permavaialble is true.
                    if (permavaialble) {
                        rangePos = position;
                        loadUsageData();

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Below API 23 no runtime permission or usage access is needed, so data loads at once;
        // otherwise both must already be granted, or loading waits for onResume or
        // onPermissionsGranted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadUsageData();
        } else if (hasPhoneStatePermission() && hasUsageAccess()) {
            loadUsageData();

        }
        if (hiddenlayout != null) {

            // Consuming every touch keeps the views under the permission overlay from reacting
            // while it is shown.
            hiddenlayout.setOnTouchListener((v, event) -> true);
        }
    }

    @Override
    public void onResume() {
        // Runs on API 22 and up.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (hasPhoneStatePermission()) {
                if (hiddenlayout != null) hiddenlayout.setVisibility(View.GONE);
            }
            // fromDatausageSetting is set when the usage-access screen was opened, so on the way
            // back this either closes the screen if access is still off or loads with the access
            // just granted.
            if (GlobalData.fromDatausageSetting) {
                if (!hasUsageAccess()) {
                    finish();
                } else loadUsageData();
            } else {
                // Usage access is asked for only once the phone-state permission is in place.
                if (hasPhoneStatePermission()) {
                    if (!hasUsageAccess()) {
                        openUsageAccessSettings();
                    }
                }
            }
        }
        super.onResume();
    }
    public final void bindViews() {

        layrang = (LinearLayout) findViewById(R.id.layout_range);
        totaldata = (TextView) findViewById(R.id.tvspinner_text_tot);
        download = (TextView) findViewById(R.id.datausage_download);
        upload = (TextView) findViewById(R.id.datausage_upload);
        hiddenlayout = (RelativeLayout) findViewById(R.id.hiddenpermissionlayout);
        txt_perm = (TextView) findViewById(R.id.tv_perm);
        txt_perm.setText(getResources().getString(R.string.permission_phone) + "");
        downloadunit = (TextView) findViewById(R.id.datausage_download_unit);
        uploadunit = (TextView) findViewById(R.id.datausage_upload_unit);

        sv = (BounceScrollView) findViewById(R.id.sv);
        appListView = (ListView) findViewById(R.id.listview_datausage_apps_du);
        spinnerDataUsage = (Spinner) findViewById(R.id.spinner_range);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            layrang.setVisibility(View.VISIBLE);
        } else {
            layrang.setVisibility(View.GONE);
        }

        // The metrics are cached in a static field on BaseActivity and filled only by whichever
        // screen finds it null first.
        if (BaseActivity.displaymetrics == null) {
            BaseActivity.displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displaymetrics);
        }

        // Figures get a size fitted to 8% of screen height and units to 4%; for a 1920 pixel tall
        // screen the targets passed to DetermineTextSize are 153 and 76 pixels.
        download.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(download.getTypeface(), 8 * (BaseActivity.displaymetrics.heightPixels) / 100));
        upload.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(upload.getTypeface(), 8 * (BaseActivity.displaymetrics.heightPixels) / 100));
        downloadunit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(downloadunit.getTypeface(), 4 * (BaseActivity.displaymetrics.heightPixels) / 100));
        uploadunit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(uploadunit.getTypeface(), 4 * (BaseActivity.displaymetrics.heightPixels) / 100));
        // Closing the permission overlay closes the whole screen.
        findViewById(R.id.permission_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void openUsageAccessSettings() {
        GlobalData.fromDatausageSetting = true;
        // Opens the system usage-access list, then after 2000 ms starts SettingOverlayScreen with
        // a PERM_TEXT message; the flag set above lets onResume tell that the user came back from
        // there.
        startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(DataUsageActivity.this, SettingOverlayScreen.class);
                mainIntent.putExtra("PERM_TEXT", "To check data usage, please enable CleanUp Master.");
                DataUsageActivity.this.startActivity(mainIntent);
            }
        }, 2000);
    }

    public final void refreshAppList()
    {
        // From API 23 the labels are redrawn from the per-app sums; below it the total is replaced
        // with the device-wide TrafficStats total, overwriting the sum that updateTotalsNumeric
        // just set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateTotalsApi23();
        } else {
            totaldata.setText(Util.convertBytes(initialTotalBytes));
        }

        // The empty message appears only when both permissions are granted; otherwise visibility
        // is left as it was.
        if (appinfo.size() == 0) {
            if (hasUsageAccess() && hasPhoneStatePermission()) {
                appListView.setVisibility(View.GONE);
                findViewById(R.id.nolistview).setVisibility(View.VISIBLE);
            }
        } else {
            appListView.setVisibility(View.VISIBLE);
            findViewById(R.id.nolistview).setVisibility(View.GONE);
        }
        // Sorted by app label with String.compareTo, which is case-sensitive, so "Zoom" comes
        // before "app".
        Collections.sort(appinfo, new Comparator<DataUsageWrapper>() {
            public int compare(DataUsageWrapper first, DataUsageWrapper second) {
                return first.appname.compareTo(second.appname);
            }
        });

        // A new adapter wraps the current appinfo on every refresh, so rows always reflect the
        // latest load.
        DataUsageAdapter adapter = new DataUsageAdapter(this, R.layout.content_app_usage, appinfo);

        appListView.setAdapter(adapter);
        UtilityList.setListViewHeightBasedOnChildren(appListView);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * Sums every listed app's bytes and turns each sum into a display number with
     * Util.convertBytes_only. It parses that with the default locale's NumberFormat and truncates
     * to an int, so a parsed 12.7 shows as 12 beside the unit from convertBytes_unit. If parsing
     * fails, both figures stay 0.
     */
    public final void updateTotalsNumeric() {
        long uploading = 0, downloading = 0;

        for (int i = 0; i < appinfo.size(); i++) {
            downloading += appinfo.get(i).totDown;
            uploading += appinfo.get(i).totUp;
        }

        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        double downloadValue = 0, uploadValue = 0;

        try {
            Number number_up = format.parse(Util.convertBytes_only(uploading));
            Number number_down = format.parse(Util.convertBytes_only(downloading));
            uploadValue = number_up.doubleValue();
            downloadValue = number_down.doubleValue();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        int up = (int) uploadValue;
        int down = (int) downloadValue;

        Log.e(logTag, "download" + down + " or " + Util.convertBytes_only(downloading) + "\n and upload data" + up + "////" + Util.convertBytes_only(uploading));
        Log.e(logTag, up + "////" + Util.convertBytes_only(uploading));
        download.setText(down + "");
        downloadunit.setText(Util.convertBytes_unit(downloading) + "");
        upload.setText(up + "");
        uploadunit.setText(Util.convertBytes_unit(uploading) + "");
        totaldata.setText(Util.convertBytes(downloading + uploading));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (hiddenlayout != null) if (hiddenlayout.getVisibility() == View.VISIBLE) {
            hiddenlayout.setVisibility(View.GONE);
        }
        GlobalData.fromDatausageSetting = false;
        if (hasUsageAccess()) {
            loadUsageData();
        }
        Log.d("TTTTT", " onresume 6");
    }

    /**
     * loading stops a second load while one runs. It is set in onPreExecute and cleared in
     * onPostExecute, both on the main thread; a range picked meanwhile is loaded once this one
     * ends.
     */
    public final void loadUsageData() {
        if (loading == false) {
            new AsyncTask<String, String, String>() {
                // Captures the range this task loads, so onPostExecute can tell whether the
                // spinner moved on during the load.
                int loadedRange = rangePos;

                @Override
                public String doInBackground(String... params) {
                    // Runs on a worker thread; nothing in this call touches views.
                    collectTrafficTotals();
                    return null;
                }

                @Override
                public void onPreExecute() {
                    loading = true;
                    showProgressDialog("Please wait...", "Loading..");
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Totals come first because, below API 23, refreshAppList then replaces the
                    // total text with the device-wide figure.
                    updateTotalsNumeric();
                    refreshAppList();
                    try {
                        sv.scrollTo(0, sv.getTop() - 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loading = false;
                    // A range picked while this task ran is loaded now; loading is already false,
                    // so the call is not skipped.
                    if (loadedRange != rangePos) {
                        loadUsageData();
                    }
                }
            }.execute();
        }
    }

    @TargetApi(23)
    public final void updateTotalsApi23() {
        long uploading = 0, downloading = 0;


        for (int i = 0; i < appinfo.size(); i++) {
            downloading += appinfo.get(i).totDown;
            uploading += appinfo.get(i).totUp;
        }
        // Same sums as updateTotalsNumeric, but parsed with Double.parseDouble, which expects a
        // dot as the decimal separator and throws NumberFormatException on any other form.
        double upValue = Double.parseDouble(Util.convertBytes_only(uploading));
        double downValue = Double.parseDouble(Util.convertBytes_only(downloading));

        int up = (int) upValue;
        int down = (int) downValue;

        Log.e(logTag, "download" + down + " or " + Util.convertBytes_only(downloading) + "\n and upload data" + up + "////" + Util.convertBytes_only(uploading));
        Log.e(logTag, up + "////" + Util.convertBytes_only(uploading));
        download.setText(down + "");
        downloadunit.setText(Util.convertBytes_unit(downloading) + "");
        upload.setText(up + "");
        uploadunit.setText(Util.convertBytes_unit(uploading) + "");
        totaldata.setText(Util.convertBytes(downloading + uploading));
    }

    /**
     * Runs on the worker thread and appends to appinfo one entry per installed package with
     * traffic in the range.
     */
    public final void collectInstalledApps() {

        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        for (PackageInfo pi : packages) {
            DataUsageWrapper app = new DataUsageWrapper();
            ApplicationInfo packageInfo = null;
            try {
                packageInfo = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);

                try {
                    app.appname = packageInfo.loadLabel(pm) + "";
                    // System apps are skipped when Util.notInIgnoreList returns true for their
                    // label; if loading the label throws, the package is kept and goes on
                    // unfiltered.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && Util.notInIgnoreList(app.appname + "")) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                app.pkg = pi.packageName;

                app.uid = packageInfo.uid;

                // From API 23 the bytes are mobile plus Wi-Fi since the range start; below it
                // TrafficStatsUtil gives per-uid counts from the uid alone, so rangePos has no
                // effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    final NetworkStatsManager networkStatsManager = (NetworkStatsManager) getApplicationContext().getSystemService(NETWORK_STATS_SERVICE);
                    NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(networkStatsManager, app.uid);

                    app.totDown = networkStatsHelper.getPackageRxBytesMobile(this, getRangeStartTime(rangePos)) + networkStatsHelper.getPackageRxBytesWifi(getRangeStartTime(rangePos));
                    app.totUp = networkStatsHelper.getPackageTxBytesMobile(this, getRangeStartTime(rangePos)) + networkStatsHelper.getPackageTxBytesWifi(getRangeStartTime(rangePos));
                } else {
                    app.totDown = TrafficStatsUtil.getPackageRxBytes(app.uid);
                    app.totUp = TrafficStatsUtil.getPackageTxBytes(app.uid);
                }

                // Packages with no traffic are dropped, so every listed entry has a positive
                // total.
                if (app.totDown + app.totUp <= 0) continue;
                appinfo.add(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns epoch milliseconds for now minus the period for pos: 0 is one day, 1 seven days, 2
     * one calendar month and 3 one year; any other pos gives 0, the epoch itself. For pos 1 at
     * noon on the 10th, the start is noon on the 3rd.
     */
    public final long getRangeStartTime(int pos) {

        Calendar calendar = Calendar.getInstance();
        long startTime = 0;

        switch (pos) {
            case 3:
                calendar.add(Calendar.YEAR, -1);
                startTime = calendar.getTime().getTime();
                break;

            case 2:
                calendar.add(Calendar.MONTH, -1);
                startTime = calendar.getTime().getTime();
                break;

            case 1:
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                startTime = calendar.getTime().getTime();
                break;

            case 0:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startTime = calendar.getTime().getTime();
                break;

            default:
                break;
        }

        return startTime;
    }

    /**
     * Each call creates and shows a new dialog and keeps it in progressDialog for onPostExecute to
     * dismiss; back cancels it but a touch outside does not, and cancelling does not stop the
     * load.
     */
    public final void showProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(DataUsageActivity.this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * Below API 23 access is treated as granted; otherwise only MODE_ALLOWED counts, so
     * MODE_DEFAULT or MODE_IGNORED both mean no access.
     */
    public final boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int mode = ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).
                checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        Log.d("TTTTT", " " + (mode == AppOpsManager.MODE_ALLOWED));
        return mode == AppOpsManager.MODE_ALLOWED;
    }


    public final boolean hasPhoneStatePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Any result other than PERMISSION_DENIED counts as granted.
        return permission != PackageManager.PERMISSION_DENIED;
    }

    public final void collectTrafficTotals() {

        // A fresh list, so an adapter built earlier keeps its old list until refreshAppList makes
        // a new one.
        appinfo = new ArrayList<>();
        // Device-wide counts since boot, not limited to the chosen range.
        totalRxBytes = TrafficStats.getTotalRxBytes();
        totalTxBytes = TrafficStats.getTotalTxBytes();
        initialTotalBytes = totalRxBytes + totalTxBytes;

        collectInstalledApps();

        // Each app's bar is its share, in percent, of the traffic of all listed apps in the range.
        long rangeBytes = 0;
        for (int i = 0; i < appinfo.size(); i++) {
            rangeBytes += appinfo.get(i).totDown + appinfo.get(i).totUp;
        }
        // Integer division truncates: with 300 and 700 bytes the bars are 30 and 70, and three
        // equal apps get 33 each. rangeBytes is positive whenever the list is non-empty, because
        // collectInstalledApps drops zero-traffic apps, and an empty list skips the division.
        for (int i = 0; i < appinfo.size(); i++) {
            appinfo.get(i).progress = (int) ((appinfo.get(i).totDown + appinfo.get(i).totUp) * 100 / rangeBytes);
        }
    }

    /**
     * Static wrapper around the inherited requestAppPermissions.
     */
    public static void callRequestAppPermissions(DataUsageActivity activity, String[] permissions, int stringId, int requestCode) {
        activity.requestAppPermissions(permissions, stringId, requestCode);

    }
}
