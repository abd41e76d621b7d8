/*
 * Runs a one-tap memory boost behind a timed full-screen animation. onCreate first compares the
 * stored last-boost time with GlobalData.boostPause through checkTimeDifference and may stop
 * there. Otherwise it sizes the views from readScreenMetrics, starts startAnimations and launches
 * a background task that measures used memory, calls killRunningProcesses and stores the new boost
 * time. The worker fills processes and killedMemory, and onPostExecute sets savedMemory and
 * boostDone. The last delayed runnable in startAnimations reads those fields to pick the freed
 * amount sent to CpuCoolerResultActivity.
 */
package com.zenrivik.cleanupmaster.shortcuts;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.ImageUtil;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen boost animation that kills background processes on a worker thread and then, after
 * 5000 ms or when the kill ends if later, opens the result screen with the memory freed. If the
 * last boost falls within GlobalData.boostPause, it shows a toast and finishes instead.
 */
public class OneTapBoost extends AppCompatActivity {

    /**
     * circle1 to circle4 stay hidden until their delayed runnables in startAnimations make them
     * visible and slide them out.
     */
    public ImageView circleIn, circleOut, circle1, circle2, circle3, circle4, logo;

    public int screenHeight, screenWidth;

    /**
     * Bytes of PSS that killRunningProcesses sums over processes of background, visible or service
     * importance; it stays 0 when the installed-apps fallback runs, because that path adds
     * nothing.
     */
    public long killedMemory;

    public Animation rotateAnimation, rotateReverseAnimation;

    /**
     * Both values are in bytes from getUsedMemory; savedMemory is before minus after, so it goes
     * negative if used memory rose during the kill.
     */
    public long memoryBeforeBoost, savedMemory;

    /**
     * Written on the worker thread by killRunningProcesses and read by the result runnable; null
     * or fewer than two entries means the installed-apps fallback was used.
     */
    public List<ActivityManager.RunningAppProcessInfo> processes;

    public boolean justBoosted = false;

    /**
     * Set in onPostExecute of the boost task; the result screen waits for it.
     */
    public boolean boostDone = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_boost);

        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            // no action bar to hide
        }


        // Must run before the sizing arithmetic below and before startAnimations, since both use
        // screenWidth and screenHeight, which are 0 until this sets them.
        readScreenMetrics();


        final SharedPrefUtil prefUtil = new SharedPrefUtil(OneTapBoost.this);

        {
            String lastBoostTime = prefUtil
                    .getString(SharedPrefUtil.LASTBOOSTTIME);

            // With no stored time the pause check is skipped, so a boost always runs when no time
            // has been saved.
            if (lastBoostTime != null) {

                // The current time goes first; checkTimeDifference parses both strings, so a
                // stored value that is not a number throws out of onCreate here.
                long sinceLastBoost = checkTimeDifference("" + System.currentTimeMillis(),
                        lastBoostTime);

                if (sinceLastBoost < GlobalData.boostPause) {
                    Toast.makeText(OneTapBoost.this, "Just boosted! Your device is in good health", Toast.LENGTH_SHORT).show();
                    justBoosted = true;


                    // Nothing below runs: no views, animations or boost task.
                    finish();
                    return;
                }
            }
        }


        try {

            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears notification id 600 posted by this app, if shown; any failure is only logged.
            nMgr.cancel(600);

        } catch (Exception e) {
            e.printStackTrace();
        }
        circleIn = (ImageView) findViewById(R.id.onetapcirclein);

        circleOut = (ImageView) findViewById(R.id.onetapcircleout);

        ImageView circleBg = (ImageView) findViewById(R.id.onetapcirclebg);

        circle1 = (ImageView) findViewById(R.id.circle1);

        circle2 = (ImageView) findViewById(R.id.circle2);

        circle3 = (ImageView) findViewById(R.id.circle3);

        circle4 = (ImageView) findViewById(R.id.circle4);

        logo = (ImageView) findViewById(R.id.logo);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo
                .getLayoutParams();
        // Bottom margin is action bar size plus a quarter of the width less half the launcher icon
        // height, e.g. width 1080 and a 144 px icon give actionbar + 270 − 72 = actionbar + 198.
        params.setMargins(0, 0, 0, Util.actionbarsize(OneTapBoost.this) + ((screenWidth * 25 / 100) - BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).getHeight() / 2));

        logo.setLayoutParams(params);

        // Outer ring is 50% of the width and inner ring 40%, e.g. 540 and 432 px on a 1080 px wide
        // screen.
        ImageUtil.setScalledBackgroundPixels(circleOut, OneTapBoost.this, R.drawable.round, screenWidth * 50 / 100, screenWidth * 50 / 100, 3);

        ImageUtil.setScalledBackgroundPixels(circleIn, OneTapBoost.this, R.drawable.round_inner, screenWidth * 40 / 100, screenWidth * 40 / 100, 3);

        startAnimations();

        // onPreExecute runs on the main thread, doInBackground on a worker, then onPostExecute
        // back on the main thread, so memoryBeforeBoost is read before any process is killed.
        new AsyncTask<String, String, String>() {

            @Override
            public String doInBackground(String... params) {
                killRunningProcesses();
                // killRunningProcesses catches its own exceptions, so each run that gets here
                // stores a time and starts a new pause window.
                prefUtil.saveString(SharedPrefUtil.LASTBOOSTTIME,
                        "" + System.currentTimeMillis());//saving the latest time to shared preference for boost pause
                return null;
            }

            @Override
            public void onPreExecute() {
                memoryBeforeBoost = getUsedMemory();

                // Dividing by 1024 * 1024 logs whole MiB, e.g. 2,684,354,560 bytes logs 2560.
                Util.appendLog("\n+>>> Before " + memoryBeforeBoost / (1024 * 1024), "onetap.txt");

                super.onPreExecute();
            }

            @Override
            public void onPostExecute(String result) {


                long memoryAfterBoost = getUsedMemory();

                // With a PSS total the "after" line is derived as before minus killed; otherwise
                // the measured used memory is logged.
                if (killedMemory == 0) {
                    Util.appendLog(">>> after " + (memoryAfterBoost / (1024 * 1024)), "onetap.txt");
                } else {
                    Util.appendLog(">>> after " + ((memoryBeforeBoost - (killedMemory)) / (1024 * 1024)), "onetap.txt");
                }

                savedMemory = memoryBeforeBoost - memoryAfterBoost;
                // The result runnable polls this flag, so it must be set only after savedMemory is
                // written.
                boostDone = true;

                super.onPostExecute(result);

            }
        }.execute();
    }

    public final long getUsedMemory() {

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(mem);

        // Used memory is total minus available, e.g. 4096 MiB total and 1536 MiB free give 2560
        // MiB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mem.totalMem - mem.availMem;
        }
        // Below Jelly Bean no figure is taken, so both readings are 0 and savedMemory ends up 0.
        return 0;
    }

    public final void killInstalledBackgroundApps() {

        List<ApplicationInfo> packages;


        PackageManager pm;

        pm = getPackageManager();

        //get a list of installed apps.
        packages = pm.getInstalledApplications(0);

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is bit 0, so comparing the masked flags with 1 skips system apps.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (packageInfo.packageName.equals("com.zenrivik.cleanupmaster"))
                continue;
            // Calls killBackgroundProcesses for every non-system installed package other than the
            // one named above; nothing is measured on this path.
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);

        }
    }

    public final void startAnimations() {

        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

        rotateReverseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_reverse);
        circleIn.startAnimation(rotateAnimation);

        circleOut.startAnimation(rotateReverseAnimation);

        // Logo slides in from 10% left and 70% up, e.g. (−108, −1344) px on 1080×1920, using
        // integer division.
        TranslateAnimation logoAnim = new TranslateAnimation(-10 * screenWidth / 100, 0, -70 * screenHeight / 100, 0);

        logoAnim.setDuration(750);

        logoAnim.setFillBefore(true);

        logo.startAnimation(logoAnim);

        // Timeline: circles appear at 2000, 2100, 2700 and 3000 ms, again at 3000, 3100, 3600 and
        // 4000 ms, the logo leaves at 4500 ms and the result check starts at 5000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                circle1.setVisibility(View.VISIBLE);
                TranslateAnimation circle1Anim = new TranslateAnimation(0, 70 * screenWidth / 100, 0, -10 * screenHeight / 100);
                circle1Anim.setDuration(500);
                circle1Anim.setFillBefore(true);
                circle1.startAnimation(circle1Anim);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                circle2.setVisibility(View.VISIBLE);

                TranslateAnimation circle2Anim = new TranslateAnimation(0, -70 * screenWidth / 100, 0, -10 * screenHeight / 100);

                circle2Anim.setDuration(500);

                circle2Anim.setFillBefore(true);

                circle2.startAnimation(circle2Anim);
            }
        }, 2100);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                circle3.setVisibility(View.VISIBLE);

                TranslateAnimation circle3Anim = new TranslateAnimation(0, 70 * screenWidth / 100, 0, 10 * screenHeight / 100);

                circle3Anim.setDuration(500);

                circle3Anim.setFillBefore(true);

                circle3.startAnimation(circle3Anim);
            }
        }, 2700);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                circle4.setVisibility(View.VISIBLE);

                TranslateAnimation circle4Anim = new TranslateAnimation(0, -70 * screenWidth / 100, 0, 10 * screenHeight / 100);

                circle4Anim.setDuration(500);

                circle4Anim.setFillBefore(true);

                circle4.startAnimation(circle4Anim);

            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                circle1.setVisibility(View.VISIBLE);
                TranslateAnimation circle1Anim = new TranslateAnimation(0, 70 * screenWidth / 100, 0, -10 * screenHeight / 100);

                circle1Anim.setDuration(500);

                circle1Anim.setFillBefore(true);

                circle1.startAnimation(circle1Anim);
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                circle2.setVisibility(View.VISIBLE);

                TranslateAnimation circle2Anim = new TranslateAnimation(0, -70 * screenWidth / 100, 0, -10 * screenHeight / 100);

                circle2Anim.setDuration(500);

                circle2Anim.setFillBefore(true);

                circle2.startAnimation(circle2Anim);

            }
        }, 3100);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                circle3.setVisibility(View.VISIBLE);

                TranslateAnimation circle3Anim = new TranslateAnimation(0, 70 * screenWidth / 100, 0, 10 * screenHeight / 100);

                circle3Anim.setDuration(500);

                circle3Anim.setFillBefore(true);

                circle3.startAnimation(circle3Anim);
            }
        }, 3600);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                circle4.setVisibility(View.VISIBLE);
                TranslateAnimation circle4Anim = new TranslateAnimation(0, -70 * screenWidth / 100, 0, 10 * screenHeight / 100);

                circle4Anim.setDuration(500);

                circle4Anim.setFillBefore(true);

                circle4.startAnimation(circle4Anim);

            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                circle4.setVisibility(View.VISIBLE);

                // Moves the logo up by 90% of the screen height over 500 ms, ending just before
                // the 5000 ms result check.
                TranslateAnimation logoExitAnim = new TranslateAnimation(0, 0, 0, -90 * screenHeight / 100);

                logoExitAnim.setDuration(500);

                logoExitAnim.setFillBefore(true);

                logo.startAnimation(logoExitAnim);
            }
        }, 4500);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The result screen opens only when justBoosted is false.
                if (!justBoosted) {
                    // The kill has not ended yet: look again in 100 ms.
                    if (!boostDone) {
                        // Reposts this same runnable, so the result screen waits in 100 ms steps
                        // until onPostExecute has set boostDone.
                        new Handler().postDelayed(this, 100);
                        return;
                    }
                    Intent i = new Intent(OneTapBoost.this, CpuCoolerResultActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                    // A nonzero PSS total replaces the before-minus-after difference as the
                    // reported amount.
                    if (killedMemory != 0)
                        savedMemory = killedMemory;

                    i.putExtra("TYPE", "BOOST");

                    // The fallback path has no PSS total, so it reports the memory difference; a
                    // per-process list reports killedMemory.
                    if (processes == null || processes.size() < 2)
                        i.putExtra("DATA", "" + Util.convertBytes(savedMemory));

                    else
                        i.putExtra("DATA", "" + Util.convertBytes(killedMemory));

                    i.putExtra("WIDGET", "1");

                    i.putExtra("MSG", "Successfully Boosted");

                    startActivity(i);

                    finish();

                }
            }
        }, 5000);

    }

    public final void readScreenMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;

        screenWidth = metrics.widthPixels;
    }

    public final void killRunningProcesses() {

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        PackageManager pm = getPackageManager();

        try {
            if (processes != null)
                processes.clear();

            // Replaces the earlier list; on recent platform versions this can hold only this app's
            // own process, which sends the kill to the installed-apps fallback.
            processes = mActivityManager.getRunningAppProcesses();

            if (processes == null || processes.size() < 2) {
                killInstalledBackgroundApps();
            } else {
                for (int i = 0; i < processes.size(); i++) {
                    try {
                        // Looks up the process name as a package name; when that fails, e.g. for a
                        // process whose name is not a package, the exception is logged and the
                        // process is still measured and killed.
                        String label = "" + pm.getApplicationLabel(pm.getApplicationInfo(processes.get(i).processName, PackageManager.GET_META_DATA));
                        // The skip compares labels case-insensitively, so these label matches keep
                        // a process alive whatever its importance.
                        if (label.equalsIgnoreCase("Google play services") || label.equalsIgnoreCase("Google play store"))
                            continue;

                        if (label.equalsIgnoreCase("CleanUp Master"))
                            continue;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // One pid is passed, so the returned array holds one entry and each loop below
                    // runs once per process.
                    Debug.MemoryInfo[] processesMeminfo = mActivityManager.getProcessMemoryInfo(new int[]{processes.get(i).pid});

                    for (Debug.MemoryInfo info : processesMeminfo) {
                        if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            // getTotalPss is in KiB, so multiplying by 1024L gives bytes, e.g.
                            // 20480 KiB adds 20,971,520.
                            killedMemory = killedMemory + info
                                    .getTotalPss() * 1024L;
                        }
                    }
                    // Every listed process not skipped above is killed, whatever its importance;
                    // only the total counts by importance.
                    for (Debug.MemoryInfo info : processesMeminfo) {
                        Util.appendLog("killing " + processes.get(i).processName + "\n", "onetapprocesses.txt");
                        mActivityManager
                                .killBackgroundProcesses(processes.get(i).processName);
                    }
                }
            }
        } catch (Exception e) {
            // A failure here stops the remaining processes, while what was already added to
            // killedMemory is kept.
            e.printStackTrace();
        }

    }

    public static long checkTimeDifference(String mTime, String lastTapTime) {

        long longmTime = Long.parseLong(mTime);

        long longLastTapTime = Long.parseLong(lastTapTime);

        // Both times must be non-negative; otherwise the fixed fallback below is returned.
        if (longmTime >= 0 && longLastTapTime >= 0) {
            Date firsttime = new Date(longmTime);
            Date secondTime = new Date(longLastTapTime);

            long diff;
            if (longmTime > longLastTapTime) {
                diff = firsttime.getTime() - secondTime.getTime();
            } else
                diff = secondTime.getTime() - secondTime.getTime();

            // Converting SECONDS to seconds leaves diff unchanged, so the result stays in
            // milliseconds. For example, taps 90,000 ms apart return 90000.
            return TimeUnit.SECONDS.toSeconds(diff);
        }
        // 900,000,000 ms, about 10.4 days, is returned for negative input.
        return 900000000;
    }
}
