/*
 * Runs a timed CPU-temperature "scan" screen and then forwards the user to either a process list
 * or a normal-temperature result screen. onCreate sizes the layout and, on API level 23 and below,
 * starts a background scan of running processes into GlobalData.processDataList and reads the
 * thermal zone files into temperatures, which check_max reduces to maxTemp, minTemp and coolTemp.
 * A Handler tick advances progress and redraws the status text; once progress passes 100, the
 * saved last-cool and last-boost times and maxTemp decide the next screen. If the activity is
 * paused at that moment, the choice is stored in nextScreen and onResume performs the navigation
 * instead.
 */
package com.zenrivik.cleanupmaster.cpucooler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AndroidProcesses;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;
import com.zenrivik.cleanupmaster.processlist.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CpuCoolerAnimationActivity extends BaseActivity
{
    /**
     * Context used by the background task and the back dialog; set to this activity in onCreate
     * before any of them run.
     */
    Context activityContext;
    private ImageView shadowImage,beforeImage,afterImage;
    private TextView scanningText;
    /**
     * Set to true in onPostExecute when the background process collection finishes.
     */
    private boolean scanDone;
    /**
     * Filled by check_max from the thermal readings; they stay 0 when check_max never runs, which
     * happens above API level 23.
     */
    private int maxTemp,minTemp,coolTemp;
    /**
     * Drives the status text and the navigation decision; the tick raises it from 1, and it stays
     * at 101 after the last tick if the activity was paused then.
     */
    private int progress=1;
    private boolean fromNotification;
    private Handler handler;
    private RelativeLayout topLayout;
    private int screenWidth,screenHeight;
    /**
     * True between onPause and onResume; while true the tick picks a screen but does not start it.
     */
    private boolean paused = false;
    StringBuilder tempBuilder;
    /**
     * Whole-degree readings as strings, one per thermal zone read, in zone order.
     */
    ArrayList<String> temperatures = new ArrayList<>();

    /**
     * Holds "list" or "normal" once the tick has chosen a destination; onResume reads it to finish
     * navigation after a pause.
     */
    private String nextScreen = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler_animation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Util.isHome=false;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The shared process list is emptied here so entries left by an earlier scan are not shown
        // with this one.
        GlobalData.processDataList.clear();
        activityContext = this;
        bindViews();


        // The flag must be read before the tick runs, because the "list" branch and onResume pass
        // it on to CpuCoolerActivity.
        readNotificationFlag();
        // Needs bindViews to have run first, since it resizes topLayout and the two scan images.
        adjustLayoutSizes();


        // On API level 24 and above neither the process scan nor the temperature read runs, so
        // maxTemp stays 0 and the tick takes the "list" branch unless a pause period applies.
        if (Build.VERSION.SDK_INT<=23)
        {
            collectRunningProcesses();
            readThermalTemperatures();
        }

        Animation imgAnim = AnimationUtils.loadAnimation(this, R.anim.anim_cpu_scanning);
        // The scanning animation on the shadow image also drives the before/after images: the
        // after image fades out when it starts, and the shadow is hidden when it ends.
        imgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                Animation imgAnim = AnimationUtils.loadAnimation(CpuCoolerAnimationActivity.this, R.anim.fade_out);
                afterImage.startAnimation(imgAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                shadowImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    shadowImage.startAnimation(imgAnim);

        handler = new Handler();
        // The first tick comes after 110 ms and each later one 100 ms apart; progress goes 2, 3
        // ... 101, so the decision tick lands near 110 + 99 × 100 = 10010 ms after onCreate.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                progress++;
                // Past 100 the runnable does not post itself again, so this branch runs once per
                // scan.
                if (progress>100) {

                    // A bad stored timestamp makes Long.parseLong throw; the catch below swallows
                    // it, and no navigation happens on that tick.
                    try {
                        Log.e("-----progress == 100", "" + progress);
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(CpuCoolerAnimationActivity.this);

                        String save_cool = sharedPrefUtil.getString("LASTCOOLTIME");
                        String save_boost = sharedPrefUtil.getString(SharedPrefUtil.LASTBOOSTTIME);

                        // A recent cool or boost sends the user straight to the result screen
                        // without showing the process list.
                        if (isInPausePeriod(save_cool, save_boost)) {
                            Log.e("position : ", "1");
                            nextScreen = "normal";
                            if (!paused) {
                                // Resetting progress keeps onResume from navigating a second time
                                // once this branch has already started the next screen.
                                progress = 0;

                                if (coolTemp == 0)
                                {
                                    coolTemp = 40;
                                }
                                // The after-cool text is stored only if none is saved yet, e.g.
                                // "40°C" when coolTemp was 0 or 40.
                                if (sharedPrefUtil.getString("AFTERCOOLTEMP") == null)
                                {
                                    sharedPrefUtil.saveString("AFTERCOOLTEMP", coolTemp + "\u00B0C");
                                }
                                Log.e("positionc : ", "1  " + coolTemp);

                                Intent intent = new Intent(CpuCoolerAnimationActivity.this, CpuCoolerResultActivity.class);
                                intent.putExtra("DATA", getResources().getString(R.string.normaltemp));
                                intent.putExtra("TYPE", "COOLER");

                                GlobalData.loadAds = false;
                                startActivity(intent);
                                finish();
                            }
                        }
                        else if (maxTemp == 0 || maxTemp > 40)
                        {
                            Log.e("position : ", "2");
                            nextScreen = "list";
                            // When paused, only nextScreen is recorded; progress stays at 101 so
                            // onResume can finish the navigation.
                            if (!paused)
                            {
                                progress = 0;
                                Log.e("CALLED : ", "HERE");
                                // The notification flag is forwarded so CpuCoolerActivity knows
                                // how the flow was entered.
                                if (fromNotification)
                                {
                                    Intent intent = new Intent(getApplicationContext(), CpuCoolerActivity.class);
                                    intent.putExtra("NOTI_RESULT_BACK", true);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), CpuCoolerActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                        else
                            {
                            // Reached only when maxTemp is between 1 and 40 and no pause period
                            // applies.
                            Log.e("position : ", "3");
                            nextScreen = "normal";
                            if (!paused) {
                                progress = 0;

                                if (maxTemp == 0)
                                {
                                    maxTemp = 39;
                                }
                                // Passes the measured temperature to later screens through
                                // GlobalData rather than through the intent.
                                GlobalData.temperaryTemp =  (maxTemp) + " C";
                                Intent intent = new Intent(CpuCoolerAnimationActivity.this, CpuCoolerResultActivity.class);
                                intent.putExtra("DATA", getResources().getString(R.string.normaltemp));
                                intent.putExtra("TYPE", "COOLER");

                                GlobalData.loadAds = false;
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("-----", "" + progress);
                    // For progress 50 the text begins "50% Completed " (14 characters), which is
                    // the range the three spans below style; shorter numbers also fit, since the
                    // string is much longer than 14.
                    String scanningTextStr = progress + "% Completed \n Analyzing the CPU Temperature";

                    SpannableStringBuilder styledText = new SpannableStringBuilder(scanningTextStr);

                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new RelativeSizeSpan(1.8f), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if(progress <=100)
                    {
                        scanningText.setText(styledText);
                    }
                    // Reposting the same runnable keeps a single chain of ticks, one per 100 ms.
                    handler.postDelayed(this, 100);
                }
            }
        }, 110);
    }

    /**
     * Returns false only when neither timestamp is stored; otherwise it is true when either gap
     * from now is within its pause limit. A missing timestamp yields 90000000 from
     * checkTimeDifference, which lets the other one decide. Example: a cool saved 5000 ms ago
     * gives a gap of 5000, compared with GlobalData.coolPause.
     */
    private boolean isInPausePeriod(String save_cool, String save_boost) {
        if (save_cool == null && save_boost == null) {
            return false;
        }

        long time_cool = 0;

        time_cool = checkTimeDifference(System.currentTimeMillis() + "",save_cool );

        return time_cool <= GlobalData.coolPause
                || checkTimeDifference(System.currentTimeMillis() + "",save_boost ) <= GlobalData.boostPause;
    }

    /**
     * Both arguments are millisecond timestamps as decimal strings; a non-numeric string makes
     * Long.parseLong throw to the caller.
     */
    public static long checkTimeDifference(String time1, String time2) {

        if (time1 != null && time2!= null) {
            long millis1 = Long.parseLong(time1);
            long millis2 = Long.parseLong(time2);

            if (millis1 >= 0 && millis2 >= 0) {
                Date date1 = new Date(millis1);
                Date date2 = new Date(millis2);

                long diff = 0;
                // Subtracting the smaller from the larger makes the result independent of argument
                // order, so it is never negative.
                if (millis1 > millis2) {
                    diff = date1.getTime() - date2.getTime();
                } else {
                    diff = date2.getTime() - date1.getTime();
                }

                // Converting from SECONDS to seconds leaves the number as is, so the value
                // returned is the gap in milliseconds.
                return TimeUnit.SECONDS.toSeconds(diff);
            }else {
                // A negative timestamp yields this large value, so callers comparing it against a
                // pause limit treat it as outside the pause period.
                return 900000000;
            }
        }

        // A null argument also returns a large value, for the same reason.
        return 90000000;
    }

    /**
     * Does not leave at once; it shows a confirm dialog while the scan and its ticks keep running
     * in the background.
     */
    @Override
    public void onBackPressed()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_junk_cancel);
        // Neither back nor an outside touch closes the dialog, so the user has to pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ImageView dialogImage = (ImageView) dialog.findViewById(R.id.dialog_img);

        dialogImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.dg_cpu_colored));

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);

        title.setText(getResources().getString(R.string.cpu_scan_title));

        TextView msg = (TextView) dialog.findViewById(R.id.dialog_msg);

        msg.setText(getResources().getString(R.string.cpu_scan_txt));

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog, and the scan goes on to its normal end.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_countinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeMessages(0);
                dialog.dismiss();
                // When entered from a notification the home screen is started instead of
                // finishing, since there may be no screen of this app below this one to return to.
                if (fromNotification) {
                    startActivity(new Intent(activityContext, HomeActivity.class));
                } else {
                    finish();
                }

            }
        });


        dialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        paused = false;
        Log.e("progress : ",""+progress);
        // Progress at 101 or more means the tick chose a destination while the activity was
        // paused; the navigation is finished here.
        if (progress>=101)
        {
            if (nextScreen.equalsIgnoreCase("list"))
            {
                Log.e("CALLED : ", "HERE");
                // Reset so that a later resume does not start the same screen again.
                progress=0;
                if (fromNotification)
                {
                    Intent intent = new Intent(getApplicationContext(), CpuCoolerActivity.class);
                    intent.putExtra("NOTI_RESULT_BACK", true);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), CpuCoolerActivity.class));
                    finish();
                }
            }
            else if (nextScreen.equalsIgnoreCase("normal"))
            {
                progress = 0;
                Intent intent = new Intent(this, CpuCoolerResultActivity.class);
                intent.putExtra("DATA", getResources().getString(R.string.normaltemp));
                intent.putExtra("TYPE", "COOLER");

                GlobalData.loadAds = false;

                startActivity(intent);
                finish();
            }
            else {
                Log.e("-----progress == 100",""+progress);

            }
        }

        // The super call comes after the navigation checks; startActivity and finish are allowed
        // before it.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Reduces temperatures to three values; unparsable entries are logged and skipped. Example:
     * readings 38, 52, 30 give maxTemp 38 (largest ≤ 45), minTemp 30 (smallest > 0) and coolTemp
     * 38 (largest within 35–40), and the 52 sets maxLimitTemp; the check at the end then raises
     * maxTemp to 45, so the tick shows the list. An empty list gives maxTemp 45 and coolTemp 40.
     */
    public void check_max()
    {
        maxTemp = 0;
        // minTemp starts at 100, so readings of 100 or more never lower it.
        minTemp = 100;
        coolTemp = 0;

        boolean maxLimitTemp = false;

        for (int i = 0; i < temperatures.size(); i++) {
            try {

                // Readings above 45 are left out of maxTemp and only noted here, so a single hot
                // zone cannot set the maximum directly.
                if (Integer.parseInt(temperatures.get(i).trim()) > 45)
                {
                    maxLimitTemp = true;
                }

                if (Integer.parseInt(temperatures.get(i).trim()) > maxTemp && Integer.parseInt(temperatures.get(i).trim()) <= 45) {
                    maxTemp = Integer.parseInt(temperatures.get(i));
                }
                if (Integer.parseInt(temperatures.get(i).trim()) < minTemp && Integer.parseInt(temperatures.get(i).trim()) > 0) {
                    minTemp = Integer.parseInt(temperatures.get(i));
                }
                if (Integer.parseInt(temperatures.get(i).trim()) <= 40 && Integer.parseInt(temperatures.get(i).trim()) >= 35 && Integer.parseInt(temperatures.get(i).trim()) > coolTemp) {
                    coolTemp = Integer.parseInt(temperatures.get(i).trim());
                }
            } catch (Exception e) {
                Log.e("LLLLLL", "" + e.toString());
                e.printStackTrace();
            }
        }

        // No reading within 35–40 leaves coolTemp at 0; 40 is used in its place.
        if (coolTemp==0)
        {
            coolTemp = 40;
        }

        // With no reading in 1–45, 45 is used, which is above the 40 limit the tick compares
        // against.
        if (maxTemp==0)
        {
            maxTemp = 45;
        }

        // A reading above 45 with all others at 40 or below still moves maxTemp to 45, so the
        // device is reported as hot.
        if (maxLimitTemp)
        {
            if (maxTemp<=40)
            {
                maxTemp=45;
            }
        }

    }

    private void readNotificationFlag()
    {
        //READ NOTIFICATION BUNDLE FLAG TO INDICATE IF ACTIVITY CALLED FROM NOTIFICATION OR NOT
        fromNotification = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);
    }


    /**
     * Sizes are percentages of the display. On a 1080 × 1920 screen the top layout gets height
     * 672, top margin 480 and side margins 21, and the scan images get height 614 (integer
     * division drops fractions).
     */
    void adjustLayoutSizes()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.height = (screenHeight*35)/100;
        layoutParams.setMargins(screenWidth*2/100,screenHeight*25/100,screenWidth*2/100,0);
        topLayout.setLayoutParams(layoutParams);


        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) afterImage.getLayoutParams();
        logoParams.height = (screenHeight*32)/100;
        afterImage.setLayoutParams(logoParams);
        // The same LayoutParams object is set on both images, so they share one height and any
        // later change to it affects both.
        beforeImage.setLayoutParams(logoParams);

    }


    @SuppressLint("StaticFieldLeak")
    private void collectRunningProcesses()
    {
        // Runs the process scan off the main thread. It uses getRunningAppProcesses when that
        // returns more than one entry, and otherwise the AndroidProcesses list. Each kept process
        // becomes a ProcessWrapper added to GlobalData.processDataList.
        new AsyncTask<String, String, String>()
        {
            @Override
            public String doInBackground(String... strings)
            {
                ActivityManager activityManager = (ActivityManager) activityContext.getSystemService(Activity.ACTIVITY_SERVICE);
                PackageManager pm = getPackageManager();
                try {
                    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                    AppDetails appDetails = new AppDetails(activityContext);
                    ArrayList<PackageInfoStruct> packs = appDetails.getInstalledSystemApps();
                    // One entry or fewer usually means the system returned only this app's own
                    // process, so the other source is used.
                    if (procInfos.size() > 1) {

                        for (ActivityManager.RunningAppProcessInfo appProcessInfo : procInfos) {
                            int pids[] = new int[1];
                            pids[0] = appProcessInfo.pid;
                            android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                            for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                                ProcessWrapper processWrapper = new ProcessWrapper();
                                try {
                                    // A process whose name does not resolve to an installed
                                    // application throws here, and the catch skips it; so do the
                                    // two Play labels.
                                    processWrapper.appname = pm.getApplicationLabel(pm.getApplicationInfo(appProcessInfo.processName, PackageManager.GET_META_DATA)) + "";
                                    if (processWrapper.appname.equalsIgnoreCase("Google play services") || processWrapper.appname.equalsIgnoreCase("Google play store")) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    processWrapper.appname = appProcessInfo.processName;
                                    continue;
                                }
                                boolean ignoreSys = false;
                                // A process whose label matches an installed system app is skipped
                                // when Util.notInIgnoreList returns true for that label.
                                for (int i = 0; i < packs.size(); i++) {

                                    if (packs.get(i).appname.equalsIgnoreCase(processWrapper.appname + "")) {
                                        if (Util.notInIgnoreList(processWrapper.appname + "")) {
                                            ignoreSys = true;
                                            break;
                                        }
                                    }
                                }
                                if (!ignoreSys) {

                                    processWrapper.name = appProcessInfo.processName;
                                    // This app's own process is never listed.
                                    if (!processWrapper.name.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
                                        // In this path only background, visible and service
                                        // processes are kept; foreground ones are left out.
                                        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                                            // getTotalPss reports kilobytes, so multiplying by
                                            // 1024 stores the size in bytes.
                                            processWrapper.size = pidMemoryInfo.getTotalPss() * 1024;
                                            processWrapper.pid = appProcessInfo.pid;
                                            // onProgressUpdate only calls super, so these updates
                                            // change nothing on screen.
                                            publishProgress("" + processWrapper.size, "Process : " + processWrapper.name);
                                            GlobalData.processDataList.add(processWrapper);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                        Log.d("CCHECK", "" + processes.size());
                        for (int i = 0; i < processes.size(); i++) {
                            AndroidAppProcess appProcess = processes.get(i);
                            android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{appProcess.pid});
                            for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                                ProcessWrapper processWrapper = new ProcessWrapper();
                                try {
                                    processWrapper.appname = pm.getApplicationLabel(pm.getApplicationInfo(appProcess.name, PackageManager.GET_META_DATA)) + "";
                                    if (processWrapper.appname.equalsIgnoreCase("Google play services") || processWrapper.appname.equalsIgnoreCase("Google play store")) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    processWrapper.appname = appProcess.name;
                                    continue;
                                }
                                processWrapper.name = appProcess.name;
                                boolean ignoreSys = false;
                                for (int j = 0; j < packs.size(); j++) {

                                    if (packs.get(j).appname.equalsIgnoreCase(processWrapper.appname + "")) {
                                        if (Util.notInIgnoreList(processWrapper.appname + "")) {
                                            ignoreSys = true;
                                            break;
                                        }
                                    }
                                }
                                if (!ignoreSys) {
                                    if (!processWrapper.name.equalsIgnoreCase("com.zenrivik.cleanupmaster")) {
                                        processWrapper.size = pidMemoryInfo.getTotalPss() * 1024;
                                        // The fallback path applies no importance filter; it drops
                                        // processes that report zero memory instead.
                                        if (processWrapper.size != 0) {
                                            Log.d("SIZEEEE", "" + Util.convertBytes(processWrapper.size));
                                            processWrapper.pid = appProcess.pid;
                                            GlobalData.processDataList.add(processWrapper);
                                        }
                                    }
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
            public void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            public void onPreExecute() {

                // Cleared again here on the main thread before the work starts, so the list holds
                // only this scan's results.
                GlobalData.processDataList.clear();
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(String s) {
                scanDone = true;
            }

        }.execute();
    }

    /**
     * Reads thermal_zone0, thermal_zone1 and so on, up to 30 zones, and stops at the first missing
     * one, so gaps in the numbering end the scan. A zone whose text does not parse is skipped
     * without stopping the loop. check_max runs at the end even when nothing was read.
     */
    private void readThermalTemperatures()
    {
        temperatures.clear();
        String zoneReadings = "\nstart -> ";
        for (int  i = 0 ; i< 30;  i++)
        {
            // A new builder for each zone, so one zone's text never runs into the next.
            tempBuilder = new StringBuilder();
            File tempFile = new File("sys/devices/virtual/thermal/thermal_zone"+i+"/", "temp");
            if (tempFile.exists())
            {
                try (BufferedReader br = new BufferedReader(new FileReader(tempFile))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        tempBuilder.append(line);
                    }
                    // readings above 1000 are in millidegrees
                    if (Integer.parseInt(tempBuilder.toString())>1000)
                    {
                        // Integer division drops the fraction, e.g. 45300 becomes 45.
                        temperatures.add(""+Integer.parseInt(tempBuilder.toString())/1000);
                    }
                    else
                    {
                        temperatures.add(""+tempBuilder.toString());
                    }
                    zoneReadings = zoneReadings + ", " + tempBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                break;
            }

        }
        check_max();
    }

    /**
     * Must run before adjustLayoutSizes and the animations, which all use these views.
     */
    private void bindViews() {
        shadowImage = (ImageView) findViewById(R.id.scan_shadow);
        beforeImage = (ImageView) findViewById(R.id.scan_before);
        afterImage = (ImageView) findViewById(R.id.scan_after);
        scanningText = (TextView) findViewById(R.id.text_scanning);
        topLayout = (RelativeLayout) findViewById(R.id.top_layo);
    }
}
