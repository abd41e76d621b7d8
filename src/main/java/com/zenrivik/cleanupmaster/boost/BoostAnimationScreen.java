/*
 * Runs a phone-boost pass behind a timed arc animation, then sends the user to a result, list or
 * delete-animation screen. onCreate starts the work through checkLastBoost and starts a progress
 * timer on the shared handler. Up to API 23 (M), scanProcessesLegacy fills
 * GlobalData.processDataList for BoostListActivity to show. Above M, boostProcesses kills
 * background processes, then a second task measures memory before and after a wider kill to get
 * junkBytes. The timer waits near 80 until scanDone is set. If the activity is paused when the
 * timer ends, onResume repeats the navigation chosen by boostState.
 */
package com.zenrivik.cleanupmaster.boost;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.BoostListActivity;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.JunkDeleteAnimationScreen;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AndroidProcesses;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.circleProgress.ArcProgress;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;
import com.zenrivik.cleanupmaster.processlist.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class BoostAnimationScreen extends BaseActivity {

    /**
     * Shows the device model while analysing; set once in initViews.
     */
    TextView statusText;
    ArcProgress junkProgress;
    ArcProgress outerJunkProgress;
    /**
     * Whole percent of RAM in use, set by refreshMemoryInfo; for example 3,000,000,000 used of
     * 4,000,000,000 total gives 75.
     */
    long percentUsed = 0;
    /**
     * Bytes of RAM in use at the latest refreshMemoryInfo call.
     */
    long usedMem = 0;
    /**
     * Snapshot of usedMem taken just before killBackgroundApps, so the second reading cannot
     * overwrite it.
     */
    long usedMemBeforeKill = 0;
    /**
     * Bytes freed by the kill pass, passed as formatted text to JunkDeleteAnimationScreen above M;
     * it can be zero or negative if memory use rose meanwhile.
     */
    long junkBytes = 0;
    /**
     * Timer position from 0 to 100, raised by one per tick; onResume treats a value of 100 or more
     * as a finished timer.
     */
    int progress;
    private Context context;
    private long lastValue;
    /**
     * Records of processes boostProcesses tried to kill; it is cleared in onPreExecute and only
     * filled above M.
     */
    private ArrayList<ProcessWrapper> processes = new ArrayList<ProcessWrapper>();
    /**
     * Created in initViews and used both for the progress timer and, in the back dialog, to clear
     * pending messages.
     */
    private Handler handler;
    /**
     * These three launch flags come from the intent extras; the back dialog opens HomeActivity
     * only when at least one is true.
     */
    private boolean redirectHome;
    private boolean redirectNoti;
    private boolean notiResultBack;
    /**
     * True when the last boost is newer than GlobalData.boostPause, which skips all scanning and
     * goes to the result screen.
     */
    private boolean alreadyBoosted = false;
    /**
     * Set between onPause and onResume so the timer never starts another activity while this one
     * is in the background.
     */
    private boolean paused = false;
    /**
     * Empty until the timer reaches 100, then "alreadyBoost" or "normal", which tells onResume
     * which screen to open.
     */
    private String boostState = "";
    /**
     * Set on the main thread when the background work ends, or right away when already boosted;
     * the timer stalls at 80 until it is true.
     */
    private volatile boolean scanDone = false;
    /**
     * Size of the running-process list seen by boostProcesses, reset in its onPreExecute.
     */
    private int processCount = 0;
    /**
     * Counts the memory-info entries boostProcesses has visited, including ones later skipped.
     */
    private int processIndex = 0;

    @Override
    public void onBackPressed() {
        // Asks the user to confirm leaving mid-boost; the dialog cannot be dismissed by touching
        // outside or pressing back, so one of the two buttons must be used.
        final Dialog dia = new Dialog(this);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dia.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dia.setContentView(R.layout.dialog_junk_cancel);
        dia.setCancelable(false);
        dia.setCanceledOnTouchOutside(false);
        ImageView img_dia = (ImageView) dia.findViewById(R.id.dialog_img);
        img_dia.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dg_phone_boost));
        TextView title_dialog = (TextView) dia.findViewById(R.id.dialog_title);
        title_dialog.setText(getResources().getString(R.string.phone_boost_small));
        TextView msg_dialog = (TextView) dia.findViewById(R.id.dialog_msg);
        msg_dialog.setText(getResources().getString(R.string.boost_scan_txt));
        View btn_cancel_dia = dia.findViewById(R.id.btn_cancel);
        View btn_continue_dia = dia.findViewById(R.id.btn_countinue);
        btn_cancel_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        btn_continue_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears what-0 messages from the handler that also runs the progress timer before
                // the screen closes.
                handler.removeMessages(0);
                dia.dismiss();
                // Drops any scanned processes so a later screen does not see a half-built list;
                // the legacy scan's onPostExecute clears it again if it adds more after this.
                GlobalData.processDataList.clear();
                // The activity finishes in every case; HomeActivity opens only if this screen was
                // started with one of the redirect extras.
                finish();
                if (redirectHome) {
                    startActivity(new Intent(context, HomeActivity.class));
                } else if (redirectNoti) {
                    startActivity(new Intent(context, HomeActivity.class));
                } else if (notiResultBack) {
                    startActivity(new Intent(context, HomeActivity.class));
                }
            }
        });
        dia.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The toolbar back arrow leads to the same confirm dialog as the system back key.
        switch (v.getId()) {
            case R.id.iv_back_boost:
                onBackPressed();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_animation_screen);
        RelativeLayout contentBoostAnimationScreen = (RelativeLayout) findViewById(R.id.content_boost_animation_screen);
        // Marks that the home screen is no longer in front, in the shared Util flag.
        Util.isHome = false;
        // Starts each boost from an empty shared list.
        GlobalData.processDataList.clear();
        initViews();
        // Must run after initViews, because it resizes the arc views that initViews looks up.
        adjustLayoutSizes();
        // Starts the background work, or marks the boost as already done, before the timer is
        // posted, so scanDone is correct from the first tick.
        checkLastBoost();
        // Captures the handler created in initViews so the runnable can post itself again.
        final android.os.Handler handler1 = handler;
        progress = 0;
        // First tick after 700 ms, then one step per 90 ms; if the work ends early, progress
        // reaches 100 after about 700 + 99 × 90 = 9,610 ms. If it does not, progress 80 is reached
        // at 7,810 ms and then rechecked every 2 s.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress < 100) {
                    progress += 1;
                    outerJunkProgress.setProgress(progress);
                    // Both branches below use a 90 ms step whenever scanDone is true, so the only
                    // real difference is the 2 s wait while the work is still running.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M && scanDone) {
                        handler1.postDelayed(this, 90);
                    } else {
                        // Hold the animation near its end until the scan (or, after M, the kill
                        // and measure) has finished
                        if (progress >= 80 && !scanDone) {
                            // This re-checks every 2 s until an onPostExecute sets scanDone.
                            handler1.postDelayed(this, 2000);
                        } else {
                            handler1.postDelayed(this, 90);
                        }
                    }
                } else {
                    // progress is now 100; boostState is always recorded, even when paused, so
                    // onResume can finish the navigation.
                    if (alreadyBoosted) {

                        boostState = "alreadyBoost";

                        if (!paused) {
                            Intent intent = new Intent(BoostAnimationScreen.this, CpuCoolerResultActivity.class);
                            intent.putExtra("REDIRECTNOTI", true);
                            intent.putExtra("DATA", "Phone Boosted");
                            intent.putExtra("TYPE", "BOOST");
                            // finish() only queues the close, so the startActivity below still
                            // runs.
                            finish();
                            // These two shared flags are set before every launch of the result
                            // screen.
                            GlobalData.afterDelete = true;
                            GlobalData.loadAds = false;
                            startActivity(intent);
                        }
                    } else {

                        boostState = "normal";

                        if (!paused) {
                            // API 23 and below: the user picks from the scanned list, or sees the
                            // result screen straight away when no process qualified.
                            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                                if (GlobalData.processDataList.size() == 0) {
                                    Intent intent = new Intent(BoostAnimationScreen.this, CpuCoolerResultActivity.class);
                                    intent.putExtra("DATA", "Phone Boosted");
                                    intent.putExtra("TYPE", "BOOST");
                                    intent.putExtra("REDIRECTNOTI", true);
                                    GlobalData.afterDelete = true;
                                    GlobalData.loadAds = false;
                                    startActivity(intent);
                                } else {
                                    // This intent carries no TYPE or DATA, unlike the
                                    // result-screen launch.
                                    Intent intent = new Intent(context, BoostListActivity.class);
                                    intent.putExtra("REDIRECTNOTI", true);
                                    intent.putExtra("NOTI_RESULT_BACK", true);
                                    startActivity(intent);
                                }

                            } else {

                                // Above M the processes are already killed, so only the freed
                                // bytes are shown, formatted by Util.convertBytes.
                                Intent intent = new Intent(context, JunkDeleteAnimationScreen.class);
                                intent.putExtra("DATA", "" + Util.convertBytes(junkBytes));
                                intent.putExtra("TYPE", "BOOST");
                                intent.putExtra("REDIRECTNOTI", true);
                                startActivity(intent);
                            }

                            // Closes this screen after every branch of the normal path.
                            finish();
                        }
                    }
                }
            }
        }, 700);

        // Runs after the timer is posted; the 700 ms first delay lets the rest of onCreate finish
        // first.
        cancelNotification();
        onSetup();
        // Runs inside onCreate, so the redirect flags are set before the user can open the back
        // dialog.
        readIntentExtras();
    }

    private void onSetup() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only blocks navigation from the timer; the background tasks keep running.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first lets later timer code navigate again.
        paused = false;
        // Progress can only be 100 here if the timer ended while paused, since it finishes the
        // activity when not paused.
        if (progress >= 100) {

            // Repeats the already-boosted navigation from the timer.
            if (boostState.equalsIgnoreCase("alreadyBoost")) {

                Intent intent = new Intent(BoostAnimationScreen.this, CpuCoolerResultActivity.class);
                intent.putExtra("DATA", "Phone Boosted");
                intent.putExtra("TYPE", "BOOST");
                intent.putExtra("REDIRECTNOTI", true);
                GlobalData.afterDelete = true;
                GlobalData.loadAds = false;
                startActivity(intent);
                finish();

            } else if (boostState.equalsIgnoreCase("normal")) {

                // Same version split as the timer: a list or result screen up to M, the delete
                // animation above it.
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                    Intent intent = new Intent(context, BoostListActivity.class);
                    // As in the timer, an empty list goes straight to the result screen.
                    if (GlobalData.processDataList.size() == 0) {
                        intent = new Intent(context, CpuCoolerResultActivity.class)
                                .putExtra("DATA", "Phone Boosted").putExtra("TYPE", "BOOST");
                        GlobalData.afterDelete = true;
                        GlobalData.loadAds = false;
                    }
                    intent.putExtra("REDIRECTNOTI", true);
                    startActivity(intent);
                    finish();

                } else {

                    // Reads junkBytes, which BACKGROUND2 has set before scanDone let the timer
                    // finish.
                    Intent intent = new Intent(context, JunkDeleteAnimationScreen.class)
                            .putExtra("DATA", "" + Util.convertBytes(junkBytes))
                            .putExtra("TYPE", "BOOST").putExtra("REDIRECTNOTI", true);
                    startActivity(intent);
                    finish();

                }

            }

        }
    }

    private void refreshMemoryInfo() {

        // getMemoryInfo fills totalMem and availMem in bytes for the whole device.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // The locals are in MiB; the local usedMem shadows the field, so the field must be written
        // through this.
        long totalMem = memInfo.totalMem / (1024 * 1024);
        long usedMem = (memInfo.totalMem - memInfo.availMem) / (1024 * 1024);
        this.usedMem = memInfo.totalMem - memInfo.availMem;
        // The product is taken before the division so the percent keeps whole-number precision;
        // long math leaves plenty of range for byte counts times 100.
        percentUsed = ((memInfo.totalMem - memInfo.availMem) * 100) / memInfo.totalMem;

    }

    private void initViews() {

        // Stored for the anonymous classes and AsyncTasks that need a Context.
        context = this;

        final TextView size = (TextView) findViewById(R.id.boostsize);
        statusText = (TextView) findViewById(R.id.booststatus);
        junkProgress = (ArcProgress) findViewById(R.id.arc_boost_junk);
        outerJunkProgress = (ArcProgress) findViewById(R.id.arc_boost_junkouter);
        statusText.setText("Analyzing your " + Build.MODEL);
        // Created on the main thread, so posted runnables run on the UI thread.
        handler = new Handler();
        findViewById(R.id.iv_back_boost).setOnClickListener(this);

    }

    private void killBackgroundApps() {

        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        // Flags 0 lists every installed application, not only running ones.
        packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String myPackage = "com.zenrivik.cleanupmaster";

        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is the lowest bit, so the masked value equals 1 exactly for system apps,
            // which are skipped.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;

            // Never asks the platform to kill this app's own processes.
            if (packageInfo.packageName.equals(myPackage)) continue;

            // Asks the platform to end the package's background processes; the platform decides
            // what is actually stopped.
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);

        }

    }

    private void checkLastBoost() {

        // The saved value is the System.currentTimeMillis() text written by BACKGROUND2; it is
        // null before the first completed boost above M.
        String lastBoost = new SharedPrefUtil(BoostAnimationScreen.this).getString(SharedPrefUtil.LASTBOOSTTIME);
        if (lastBoost != null) {
            long timediff = Util.checkTimeDifference(System.currentTimeMillis() + "", lastBoost);
            // A boost older than GlobalData.boostPause, as measured by Util.checkTimeDifference,
            // runs again; a newer one counts as already boosted.
            if (timediff > GlobalData.boostPause) {
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    scanProcessesLegacy();
                } else {
                    boostProcesses();
                }
            } else {
                // Nothing runs in the background here, so scanDone is set at once and the timer
                // never waits at 80.
                alreadyBoosted = true;
                scanDone = true;
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                scanProcessesLegacy();
            } else {
                boostProcesses();
            }
        }

    }

    private void readIntentExtras() {

        // Each flag defaults to false when the extra is missing.
        redirectHome = getIntent().getBooleanExtra("REDIRECTHOME", false);
        redirectNoti = getIntent().getBooleanExtra("REDIRECTNOTI", false);
        notiResultBack = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);
    }

    private void adjustLayoutSizes() {

        try {

            if (displaymetrics.heightPixels > 780 && displaymetrics.heightPixels < 1000) {
            } else if (displaymetrics.heightPixels > 1000 && displaymetrics.heightPixels <= 1442) {
            } else if (displaymetrics.heightPixels > 1443) {
            }
            // Branches are checked in order and only the first match applies, so the exact
            // 720x1280 case must come before the general height 1280 case. For 720x1280, the outer
            // arc becomes 396 high (1280 × 31 / 100, truncated) by 388 wide, and the inner arc 357
            // by 351.
            if (displaymetrics.heightPixels == 1280 && displaymetrics.widthPixels == 720) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 31) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 54) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) - 27;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 48) / 100) + 6;
            } else if (displaymetrics.widthPixels == 1200 && displaymetrics.heightPixels >= 1800) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 34) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 52) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) + 10;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 47) / 100);
            } else if (displaymetrics.widthPixels >= 1536 && displaymetrics.widthPixels <= 1600) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 35) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 47) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 31) / 100) + 10;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 42) / 100);
            } else if (displaymetrics.heightPixels == 1280) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 32) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 50) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) - 8;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 46) / 100) - 4;
            } else if (displaymetrics.widthPixels == 1800 && displaymetrics.heightPixels >= 2400) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 37) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 52) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 33) / 100) + 10;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 47) / 100);
            } else if (displaymetrics.heightPixels == 1920) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 30) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 52) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 27) / 100) + 10;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 47) / 100);
            } else if (displaymetrics.heightPixels > 1750 && displaymetrics.heightPixels < 1900) {
                outerJunkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) + 5;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 50) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 29) / 100) - 33;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 45) / 100);
            } else if (displaymetrics.heightPixels >= 782 && displaymetrics.heightPixels < 1000) {
                outerJunkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 31) / 100) + 10;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 52) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) - 6;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 47) / 100) + 2;
            } else if (displaymetrics.heightPixels == 2417) {
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 32) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 52) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 30) / 100) - 20;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 47) / 100);
            } else {
                // Fallback for any size no branch matches; for 1080x2340 it gives an outer arc of
                // 702 by 540 and an inner arc of 658 by 486.
                outerJunkProgress.getLayoutParams().height = ((displaymetrics.heightPixels) * 30) / 100;
                outerJunkProgress.getLayoutParams().width = ((displaymetrics.widthPixels) * 50) / 100;
                junkProgress.getLayoutParams().height = (((displaymetrics.heightPixels) * 29) / 100) - 20;
                junkProgress.getLayoutParams().width = (((displaymetrics.widthPixels) * 45) / 100);
            }

        } catch (Exception e) {
            // On any exception the arcs keep their sizes from the layout file.
            e.printStackTrace();
        }

    }

    private void scanProcessesLegacy() {
        // Only reads and lists processes; nothing is killed in this path, because the user chooses
        // in BoostListActivity.
        AsyncTask<String, String, String> BACKGROUND = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                PackageManager pm = getPackageManager();
                try {
                    // A null result throws inside the try, and the outer catch ends the scan with
                    // whatever was already added.
                    List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
                    AppDetails app = new AppDetails(context);
                    ArrayList<PackageInfoStruct> arrayList = app.getInstalledSystemApps();
                    // More than one entry means the platform returned other apps' processes; one
                    // or none falls through to the AndroidProcesses listing below.
                    if (pids.size() > 1) {
                        for (ActivityManager.RunningAppProcessInfo info : pids) {
                            // Asks for one pid, so each inner loop handles one memory entry.
                            android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(new int[]{info.pid});
                            for (android.os.Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                                ProcessWrapper pr1 = new ProcessWrapper();
                                try {
                                    // The process name is looked up as a package name; if that
                                    // fails, the catch skips the process.
                                    pr1.appname = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA)) + "";
                                    if (pr1.appname.equalsIgnoreCase("Google play services")) {
                                        continue;
                                    } else if (pr1.appname.equalsIgnoreCase("Google play store")) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pr1.appname = info.processName;
                                    continue;
                                }
                                // An app whose label matches an installed system app from
                                // AppDetails, and for which Util.notInIgnoreList returns true, is
                                // left out.
                                boolean found1 = false;
                                for (int k = 0; k < arrayList.size(); k++) {
                                    PackageInfoStruct packageInfoStruct = arrayList.get(k);
                                    if (packageInfoStruct.appname.equalsIgnoreCase(pr1.appname + "") && Util.notInIgnoreList(pr1.appname + "")) {
                                        found1 = true;
                                        break;
                                    }
                                }
                                if (!found1) {
                                    pr1.name = info.processName;
                                    if (pr1.name.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
                                        continue;
                                    }

                                    // Only background, visible and service processes are listed;
                                    // foreground and other levels are left alone.
                                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                                        // getTotalPss is in KiB, so this turns it into bytes; for
                                        // example 51,200 KiB becomes 52,428,800 bytes.
                                        pr1.size = memoryInfo.getTotalPss() * 1024;
                                        pr1.pid = info.pid;
                                        // onProgressUpdate only calls super, so these values are
                                        // not shown.
                                        publishProgress(pr1.size + "", "Process : " + pr1.name);
                                        pr1.ischecked = true;
                                        // Pre-checked so that every listed process starts selected
                                        // in the list screen.
                                        GlobalData.processDataList.add(pr1);

                                    }

                                }
                            }
                        }
                    } else {
                        // This path has no importance filter, but drops entries whose PSS is zero.
                        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                        Log.d("BCHECK", processes.size() + "");
                        for (int i = 0; i < processes.size(); i++) {
                            AndroidAppProcess process = processes.get(i);
                            android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(new int[]{process.pid});
                            for (android.os.Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                                ProcessWrapper pr1 = new ProcessWrapper();
                                try {
                                    pr1.appname = pm.getApplicationLabel(pm.getApplicationInfo(process.name, PackageManager.GET_META_DATA)) + "";
                                    if (pr1.appname.equalsIgnoreCase("Google play services")) {
                                        continue;
                                    } else if (pr1.appname.equalsIgnoreCase("Google play store")) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    pr1.appname = process.name;
                                    continue;
                                }
                                pr1.name = process.name;
                                boolean found1 = false;
                                for (int k = 0; k < arrayList.size(); k++) {
                                    PackageInfoStruct packageInfoStruct = arrayList.get(k);
                                    if (packageInfoStruct.appname.equalsIgnoreCase(pr1.appname + "") && Util.notInIgnoreList(pr1.appname + "")) {
                                        found1 = true;
                                        break;
                                    }
                                }
                                if (!found1) {
                                    if (pr1.name.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
                                        continue;
                                    }
                                    pr1.size = memoryInfo.getTotalPss() * 1024;
                                    if (pr1.size == 0) {
                                        continue;
                                    }
                                    pr1.pid = process.pid;
                                    pr1.ischecked = true;
                                    GlobalData.processDataList.add(pr1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the list is empty when the
                // scan starts.
                GlobalData.processDataList.clear();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                scanDone = true;
                // Aborted: drop what the scan added after the cancel cleared the list.
                if (isFinishing()) GlobalData.processDataList.clear();
            }
        };
        // The scan runs on AsyncTask's default executor, while the timer keeps ticking on the main
        // thread.
        BACKGROUND.execute();
    }

    private void cancelNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Failures are logged and ignored so onCreate continues.
            mNotificationManager.cancel(600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void boostProcesses() {
        // Kills each qualifying process as it is found; unlike the legacy scan, it has no
        // system-app filter.
        AsyncTask<String, String, String> BACKGROUND = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                PackageManager pm = getPackageManager();

                try {
                    List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
                    // Written on the worker thread and reset in onPreExecute on the main thread.
                    processCount = pids.size();
                    if (processCount > 1) {
                        for (ActivityManager.RunningAppProcessInfo info : pids) {
                            if (isFinishing()) break; // aborted: kill no more
                            android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(new int[]{info.pid});
                            for (android.os.Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                                ProcessWrapper pr1 = new ProcessWrapper();
                                // Counted before any skip, so it counts entries seen, not
                                // processes killed.
                                processIndex++;
                                try {
                                    pr1.appname = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA)) + "";
                                    if (pr1.appname.equalsIgnoreCase("Google play services")) {
                                        continue;
                                    } else if (pr1.appname.equalsIgnoreCase("Google play store")) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Here a missing label does not skip the process; the process
                                    // name is used instead.
                                    pr1.appname = info.processName;
                                }
                                pr1.name = info.processName;
                                // Never records or kills this app itself.
                                if (pr1.name.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
                                    continue;
                                }
                                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                                    pr1.size = memoryInfo.getTotalPss() * 1024;
                                    pr1.pid = info.pid;
                                    publishProgress(pr1.size + "", "Process : " + pr1.name);
                                    // The record is added before the kill request, whether or not
                                    // the kill works.
                                    processes.add(pr1);
                                    // killBackgroundProcesses takes a package name, so this acts
                                    // on the package whose name equals the process name.
                                    mActivityManager.killBackgroundProcesses(pr1.name);
                                }
                            }
                        }

                        // Only sent when the list had more than one entry; onProgressUpdate
                        // ignores it either way.
                        publishProgress("0", "Boosted");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                // Resets the counters on the main thread so a second run starts from zero.
                lastValue = 0;
                processCount = 0;
                processIndex = 0;
                processes.clear();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                if (isFinishing()) return; // aborted: nothing is killed or saved

                // Runs the timestamp save, memory measuring and wider kill as a second task after
                // the per-process pass, so the measurement comes after those kills.
                AsyncTask<String, String, String> BACKGROUND2 = new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(BoostAnimationScreen.this);
                        // Saved first, so the next launch within GlobalData.boostPause takes the
                        // already-boosted path.
                        sharedPrefUtil.saveString(SharedPrefUtil.LASTBOOSTTIME, System.currentTimeMillis() + "");
                        refreshMemoryInfo();
                        // Captures the reading before the second refreshMemoryInfo overwrites
                        // usedMem.
                        usedMemBeforeKill = usedMem;
                        // This kill covers every installed non-system package, not only the
                        // processes found above.
                        killBackgroundApps();
                        sharedPrefUtil.saveString("RAMPAUSE", System.currentTimeMillis() + "");
                        refreshMemoryInfo();
                        // Stores the whole percent used after the kill; for example, 70 is saved
                        // as "70".
                        sharedPrefUtil.saveString("RAMATPAUSE", Math.round(percentUsed) + "");
                        // For example, 3,000,000,000 bytes before and 2,800,000,000 after gives
                        // 200,000,000 freed.
                        junkBytes = usedMemBeforeKill - usedMem;
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // junkBytes is ready for the timer.
                        scanDone = true;
                    }
                };

                // Started from onPostExecute on the main thread, as AsyncTask.execute requires.
                BACKGROUND2.execute();

            }
        };
        // With AsyncTask's default serial executor, this task and BACKGROUND2 run one after the
        // other.
        BACKGROUND.execute();
    }

}
