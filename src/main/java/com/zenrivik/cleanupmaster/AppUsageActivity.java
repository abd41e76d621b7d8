/*
 * Shows which installed apps spent the most time in the foreground over a day, week, month or
 * year, read from UsageStatsManager once usage access is granted. onCreate wires the range
 * spinner, and either a spinner selection or the return from the usage-access settings screen
 * calls loadUsageStats. That AsyncTask filters and merges the usage buckets off the main thread,
 * then swaps usageItems and accumulatedTime in onPostExecute. UsageAdapter reads both fields to
 * draw each row and its share bar. On the first load that keeps any package, a separate one-year
 * pass fills the big summary total.
 */
package com.zenrivik.cleanupmaster;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.Util.UtilityList;
import com.zenrivik.cleanupmaster.model.AppUsageWrapper;
import com.zenrivik.cleanupmaster.notificationcleaner.SettingOverlayScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity's fields are shared by the UI thread and the loader: usageItems and accumulatedTime
 * are only replaced in onPostExecute, while summaryEnabled and totalUsageTime are written from
 * doInBackground.
 */
public class AppUsageActivity extends AppCompatActivity {

    public TextView summaryText, symbolText;
    public Spinner rangeSpinner;
    public ListView listView;
    public String[] actionList;

    public ScrollView scrollView;
    public ArrayList<AppUsageWrapper> usageItems;
    public LayoutInflater inflater;
    public String rangeLabels[] = {"Day", "Week", "Month", "Year"};
    public boolean returnToHome;
    public TextView spinnerText;
    @BindView(R.id.flBanner)
    public FrameLayout flBanner;
    /**
     * Gates spinner selections: the automatic selection Android fires after the adapter is set
     * loads data only if this is already true.
     */
    public boolean userTouched;
    /**
     * Stays true until the one-year summary pass keeps its first package, so the summary is
     * computed at most once per activity instance.
     */
    public boolean summaryEnabled = true;
    public long totalUsageTime;
    public ProgressDialog progressDialog = null;

    /**
     * Each position matches the spinner index and the case numbers used by getRangeStartTime and
     * mapRangeToCode.
     */
    public enum UsageRange {
        DAILY("Daily", 0), WEEKLY("Weekly", 1), MONTHLY("Monthly", 2), YEARLY("Yearly", 3);
        public String label;
        public int position;

        UsageRange(String label, int position) {
            this.label = label;
            this.position = position;
        }

        static public int positionOf(UsageRange r) {
            return r.position;
        }

        /**
         * Returns null when no constant has exactly this label, and the comparison is
         * case-sensitive.
         */
        static public UsageRange fromLabel(String label) {
            for (UsageRange r : UsageRange.values()) {
                if (r.label.equals(label))
                    return r;
            }
            return null;
        }
    }

    public long accumulatedTime = 0;

    /**
     * Formats an epoch-millisecond value in the device's default time zone and locale using the
     * given SimpleDateFormat pattern.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onBackPressed() {
        // returnToHome comes from the NOTI_RESULT_BACK extra, so callers that pass it get
        // HomeActivity started before this screen closes.
        if (returnToHome) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.checkBanner(flBanner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        initViews();
        readIntentExtras();
        // The spinner shows rangeLabels, but a selected position is turned into a range through
        // actionList at the same index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rangeLabels);
        rangeSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With access already granted, the spinner's own initial selection of position 0 is
        // allowed to start the first load; without it, onActivityResult starts the load instead.
        if (hasUsageAccess()) {
            userTouched = true;
        }

        // Returning false lets the spinner still handle the touch and open normally; the listener
        // only records that the user interacted.
        rangeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                return false;
            }
        });

        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {

                // A matching label posts the load one second later on the main thread; a label
                // that matches no UsageRange loads nothing.
                if (userTouched) {
                    Log.d("NotificationCleativity", "here");
                    final UsageRange r = UsageRange.fromLabel(actionList[position]);
                    if (r != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadUsageStats(position, UsageRange.positionOf(r));
                            }
                        }, 1000);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (!hasUsageAccess()) {
            requestUsageAccess();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, including the up arrow, acts like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Only MODE_ALLOWED counts as access; MODE_DEFAULT or MODE_IGNORED return false.
     */
    public final boolean hasUsageAccess() {
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        return (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS
                , android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Must run before any load, since the loader and adapter use actionList, inflater and these
     * views without null checks.
     */
    public final void initViews() {
        actionList = getResources().getStringArray(R.array.action_list);

        usageItems = new ArrayList<>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = findViewById(R.id.listnotification);
        summaryText = findViewById(R.id.tv_appusagesum);
        spinnerText = findViewById(R.id.tvspinner_text);
        symbolText = findViewById(R.id.symboltexty);
        rangeSpinner = findViewById(R.id.spinner_range);
        LinearLayout layout_range = findViewById(R.id.layout_range);
        scrollView = findViewById(R.id.sv);
        // The target sizes are 15% and 8% of the screen height in integer pixels; for a 1920 px
        // tall screen that is 288 and 153.
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(summaryText.getTypeface(), BaseActivity.displaymetrics.heightPixels * 15 / 100));
        symbolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(symbolText.getTypeface(), BaseActivity.displaymetrics.heightPixels * 8 / 100));
    }

    public final void readIntentExtras() {
        returnToHome = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);
    }

    /**
     * Opens the system usage-access settings with request code 30, then two seconds later lays a
     * hint screen over it asking the user to enable this app.
     */
    public final void requestUsageAccess() {
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 30);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AppUsageActivity.this, SettingOverlayScreen.class);
                intent.putExtra("PERM_TEXT", "To check app usage, please enable CleanUp Master.");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without access granted closes the activity rather than showing
        // an empty list.
        if (requestCode == 30) {
            if (hasUsageAccess())
                loadDefaultUsage();
            else
                finish();
        }
    }

    public final void loadDefaultUsage() {
        if (hasUsageAccess()) {
            final UsageRange r = UsageRange.fromLabel(actionList[0]);
            loadUsageStats(0, UsageRange.positionOf(r));
        } else
            requestUsageAccess();
    }

    /**
     * Returns the start of the query window as epoch milliseconds, counted back from now; for
     * position 1 at noon on a given day it returns noon seven days earlier. Any other position
     * gives 0.
     */
    public final long getRangeStartTime(int i) {

        Calendar calendar = Calendar.getInstance();
        switch (i) {
            case 0:
                calendar.add(Calendar.DATE, -1);
                Log.d("Date = ", "" + calendar.getTime().toString());
                return calendar.getTime().getTime();
            case 1:
                calendar.add(Calendar.DATE, -7);
                Log.d("Date = ", "" + calendar.getTime().toString());
                return calendar.getTime().getTime();
            case 2:
                calendar.add(Calendar.MONTH, -1);
                Log.d("Date = ", "" + calendar.getTime().toString());
                return calendar.getTime().getTime();
            case 3:
                calendar.add(Calendar.YEAR, -1);
                Log.d("Date = ", "" + calendar.getTime().toString());
                return calendar.getTime().getTime();
            default:
                return 0;
        }
    }

    /**
     * Falls back to the bundled ic_android drawable when the package is not installed.
     */
    public final Drawable getAppIcon(String appPackageName) {
        Drawable ico = null;
        ApplicationInfo ai = null;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            ai = pm.getApplicationInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai != null) {
            ico = ai.loadIcon(pm);
        } else ico = getResources().getDrawable(R.drawable.ic_android);
        return ico;
    }

    /**
     * Returns an empty string when the package cannot be found, because the null info makes
     * loadLabel throw and the exception is only logged. As a side effect it marks the wrapper as a
     * non-system app when its APK lives under /data/app/, which the loader's filter reads next.
     */
    public final String getAppLabel(final AppUsageWrapper wrapper) {
        String label = "";
        ApplicationInfo ai = null;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            ai = pm.getApplicationInfo(wrapper.pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            label += ai.loadLabel(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (ai.sourceDir.startsWith("/data/app/"))
                wrapper.isNonSystemApp = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    /**
     * Each load fills its own list and total and hands them to the adapter in onPostExecute, so a
     * load still running never changes what the list shows. Only itemPos selects the interval and
     * start time.
     */
    public final void loadUsageStats(final int itemPos, final int type) {

        Log.d("CALLED", "1111");
        new AsyncTask<String, String, String>() {
            ArrayList<AppUsageWrapper> items = new ArrayList<>();
            long total = 0;
            // Each load shows and dismisses its own dialog.
            ProgressDialog progressDialog;

            @Override
            public String doInBackground(String... strings) {

                // One-year summary pass: unlike the ranged pass below, it has no 30-second minimum
                // and no merging, so every bucket of every kept package adds to totalUsageTime.
                if (summaryEnabled) {
                    List<UsageStats> queryUsageStats = ((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(
                            UsageStatsManager.INTERVAL_YEARLY, getRangeStartTime(3), System.currentTimeMillis());

                    PackageManager packageManager = getPackageManager();
                    for (UsageStats usageStats : queryUsageStats) {

                        AppUsageWrapper wrapper = new AppUsageWrapper();

                        String pkgName = "" + usageStats.getPackageName();
                        long timeInForeground = usageStats.getTotalTimeInForeground();

                        // Packages whose name contains com.android. or com.google., and the
                        // android package itself, are skipped before any label lookup.
                        if (pkgName.contains("com.android.") || pkgName.contains("com.google.") || pkgName.equalsIgnoreCase("android"))
                            continue;

                        wrapper.pkg = pkgName;
                        wrapper.appname = getAppLabel(wrapper);

                        if (wrapper.appname.equals(""))
                            continue;

                        // An app not marked as non-system is dropped when Util.notInIgnoreList
                        // returns true for its label.
                        if (!wrapper.isNonSystemApp && Util.notInIgnoreList("" + wrapper.appname))
                            continue;

                        try {
                            ApplicationInfo aInfo = packageManager.getApplicationInfo(pkgName, 0);
                            // An installed app carrying FLAG_SYSTEM gets the same ignore-list
                            // check, which also covers non-system-path apps flagged as system.
                            if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                if (Util.notInIgnoreList("" + wrapper.appname))
                                    continue;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        wrapper.firsttimestamp = usageStats.getFirstTimeStamp();
                        // The last-used text is the gap between now and the bucket's last
                        // timestamp, rendered by Util with the suffix " ago".
                        long diffMillis = Util.checkTimeDifference("" + System.currentTimeMillis(), "" + usageStats.getLastTimeStamp());
                        wrapper.lastTimeStamp = Util.getDurationBreakdown(diffMillis, false) + " ago";
                        wrapper.timeInForeground = timeInForeground;

                        try {
                            wrapper.progress = (int) (timeInForeground * 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        totalUsageTime += timeInForeground;
                        summaryEnabled = false;

                    }

                    String text = Util.getDurationBreakdown(totalUsageTime, true);
                    Log.d("DATACHECK", text + "  " + totalUsageTime);
                    // Splits the duration at the first space: for "A B C", firstWord is "A" and rest is
                    // " B C" with its leading space, shown in two differently sized views.
                    final String firstWord = text.split(" ")[0];
                    Log.d("BREAK2", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    final String rest = text.substring(firstWord.length());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            summaryText.setText(firstWord);
                            symbolText.setText("" + rest);
                        }
                    });

                }

                // Ranged pass: position 0 queries INTERVAL_BEST over the last day, and positions 1
                // to 3 query weekly, monthly or yearly buckets back one week, month or year.
                List<UsageStats> queryUsageStats = ((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(
                        mapRangeToCode(itemPos), getRangeStartTime(itemPos), System.currentTimeMillis());

                PackageManager packageManager = getPackageManager();
                for (UsageStats usageStats : queryUsageStats) {

                    AppUsageWrapper wrapper = new AppUsageWrapper();

                    String pkgName = "" + usageStats.getPackageName();
                    long timeInForeground = usageStats.getTotalTimeInForeground();

                    // A bucket with under 30 seconds of foreground time is dropped on its own, so
                    // a package with buckets of 20 s and 25 s contributes nothing even though they
                    // add to 45 s.
                    if (timeInForeground < 30 * 1000 || pkgName.contains("com.android.") || pkgName.contains("com.google.") || pkgName.equalsIgnoreCase("android"))
                        continue;

                    wrapper.pkg = pkgName;
                    wrapper.appname = getAppLabel(wrapper);

                    if (wrapper.appname.equals(""))
                        continue;

                    if (!wrapper.isNonSystemApp && Util.notInIgnoreList("" + wrapper.appname))
                        continue;

                    try {
                        ApplicationInfo aInfo = packageManager.getApplicationInfo(pkgName, 0);
                        if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            if (Util.notInIgnoreList("" + wrapper.appname))
                                continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    wrapper.firsttimestamp = usageStats.getFirstTimeStamp();
                    long diffMillis = Util.checkTimeDifference("" + System.currentTimeMillis(), "" + usageStats.getLastTimeStamp());
                    wrapper.lastTimeStamp = Util.getDurationBreakdown(diffMillis, false) + " ago";
                    wrapper.timeInForeground = timeInForeground;

                    try {
                        wrapper.progress = (int) (timeInForeground * 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The total is added before merging, so it includes every kept bucket, and it
                    // is above zero whenever the list is not empty because each kept bucket adds
                    // at least 30 000 ms.
                    total += timeInForeground;

                    if (mergeUsage(items, wrapper, timeInForeground))
                        continue;

                    items.add(wrapper);

                }
                return null;
            }

            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(AppUsageActivity.this);

                progressDialog
                        .setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                progressDialog.show();
            }

            @Override
            public void onPostExecute(String s) {
                usageItems = items;
                accumulatedTime = total;
                UsageAdapter usageAdapter = new UsageAdapter();


                // Sorts by foreground time from largest to smallest; Long.compare avoids the
                // overflow of subtracting two longs.
                Collections.sort(usageItems, new Comparator<AppUsageWrapper>() {
                    @Override
                    public int compare(AppUsageWrapper w1, AppUsageWrapper w2) {
                        return Long.compare(w2.timeInForeground, w1.timeInForeground);
                    }
                });


                listView.setAdapter(usageAdapter);
                usageAdapter.notifyDataSetChanged();
                // The list lives inside a ScrollView, so its height is set from its children so
                // that all rows show.
                UtilityList.setListViewHeightBasedOnChildren(listView);

                // The dialog may already be dismissed by its Cancel button or gone with the
                // window; any failure is only logged, and the reference is cleared either way.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog = null;
                }

                // The label under the spinner shows the ranged total accumulatedTime, not the
                // one-year summary total.
                if (rangeSpinner.getSelectedItemPosition() == 3)
                    spinnerText.setText("" + Util.getDurationBreakdown(accumulatedTime, false));
                else
                    spinnerText.setText("" + Util.getDurationBreakdown(accumulatedTime, false));




                try {
                    scrollView.scrollTo(0, scrollView.getTop() - 600);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * Returns true when the list already holds the same package, compared case-insensitively; that
     * entry is replaced by the new wrapper carrying the summed time. For example, an entry with 40
     * 000 ms plus a new bucket of 90 000 ms becomes the new wrapper with 130 000 ms, keeping the
     * newer bucket's last-used text.
     */
    public final boolean mergeUsage(ArrayList<AppUsageWrapper> usageItems, AppUsageWrapper wrapper, long timeInForeground) {

        for (int i = 0; i < usageItems.size(); i++) {
            if (usageItems.get(i).pkg.equalsIgnoreCase("" + wrapper.pkg)) {

                wrapper.timeInForeground = usageItems.get(i).timeInForeground + timeInForeground;
                usageItems.set(i, wrapper);
                return true;
            }

        }
        return false;

    }

    /**
     * Maps a spinner position to the UsageStatsManager interval constant; the daily range uses
     * INTERVAL_BEST so the system picks the bucket size.
     */
    public final int mapRangeToCode(int i) {
        switch (i) {
            case 0:
                return UsageStatsManager.INTERVAL_BEST;
            case 1:
                return UsageStatsManager.INTERVAL_WEEKLY;
            case 2:
                return UsageStatsManager.INTERVAL_MONTHLY;
            case 3:
                return UsageStatsManager.INTERVAL_YEARLY;
            default:
                return 0;
        }
    }

    /**
     * Reads the activity's usageItems and accumulatedTime directly, so a new adapter is created
     * after each load replaces them.
     */
    public class UsageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return usageItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call instead of reusing the recycled view passed in.
            view = inflater.inflate(R.layout.app_usage_item, null, true);

            TextView tvapp = (TextView) view.findViewById(R.id.tvapp);
            TextView tvappmsg = (TextView) view.findViewById(R.id.tvappmsg);
            TextView tvlastused = (TextView) view.findViewById(R.id.tvlastused);
            ProgressBar pbar = view.findViewById(R.id.pbar_appusage);
            ImageView img_appnoti = (ImageView) view.findViewById(R.id.img_appnoti);

            AppUsageWrapper w = usageItems.get(i);

            tvapp.setText(w.appname);
            tvappmsg.setText("" + Util.getDurationBreakdown(w.timeInForeground, false));
            tvlastused.setText("Used " + w.lastTimeStamp);
            // The bar shows the app's percentage of the ranged total; 30 minutes out of a 2-hour
            // total gives 25. accumulatedTime is above zero whenever there are rows to draw.
            pbar.setProgress((int) (w.timeInForeground * 100 / accumulatedTime));
            img_appnoti.setImageDrawable(getAppIcon(w.pkg));

            return view;
        }
    }

}
