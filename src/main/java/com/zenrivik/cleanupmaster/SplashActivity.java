/*
 * Shows a splash screen for five seconds while a background task gathers device readings (thermal
 * zone temperatures, storage use and RAM use) and packs them as extras into the intent that opens
 * HomeActivity. Each onResume starts that background load and a five-second timer, and the timer
 * thread starts whichever intent is ready by then, or a plain one without extras. The measuring
 * methods pass their results to each other through instance fields, so they depend on the call
 * order inside loadSettingsAsync. The list of installed apps is cached in preferences once, and a
 * static SD-card dialog and a timestamp helper are offered to other callers.
 */
package com.zenrivik.cleanupmaster;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SplashActivity extends AppCompatActivity {
    /**
     * Set by onPause and cleared by onResume; the timer thread reads it to decide whether to leave
     * the splash.
     */
    boolean paused = false;
    // Set by the background load only once its extras are in, and read by the timer thread.
    private volatile Intent nextIntent;
    /**
     * Filled by check_max from the temperature readings; maxTemp becomes the TEMPERATURE extra.
     */
    int maxTemp = 0, minTemp, targetTemp;
    /**
     * Results of the memory and storage measurements; the external sizes stay at 0 when
     * findExternalStorage finds no card.
     */
    private long memUsedPercent, timeDifference, externalTotalSize, externalAvailableSize;
    /**
     * Human-readable sizes from Util.convertBytes, plus the two preference strings that decide
     * which RAM figure is sent on.
     */
    private String totalRam, totalStorage, usedStorage, ramPause, ramAtPause;
    private ArrayList<String> temperatures;
    private StringBuilder tempBuilder;
    private int storagePercent;
    private Context context;
    /**
     * Data-partition byte counts written by measurePartition and read by measureStorage on some
     * device models.
     */
    private double dataTotal = 0, dataAvailable = 0;
    private SharedPrefUtil prefs;

    // Returns the absolute difference of two millisecond timestamps; large sentinel values for missing or negative input.
    public static long checkTimeDifference(String first, String second) {
        if (first != null && second != null) {
            // Long.parseLong throws NumberFormatException for non-numeric text; nothing here
            // catches it.
            long firstMillis = Long.parseLong(first);
            long secondMillis = Long.parseLong(second);
            if (firstMillis >= 0 && secondMillis >= 0) {
                Date firstDate = new Date(firstMillis);
                Date secondDate = new Date(secondMillis);
                long later;
                long earlier;
                if (firstMillis > secondMillis) {
                    later = firstDate.getTime();
                    earlier = secondDate.getTime();
                } else {
                    later = secondDate.getTime();
                    earlier = firstDate.getTime();
                }
                long diff = later - earlier;
                // Converting seconds to seconds leaves the value unchanged, so the result is the
                // gap in milliseconds, for example inputs 5000 and 2000 give 3000.
                return TimeUnit.SECONDS.toSeconds(diff);
            }
            return 900000000L;
        }
        return 90000000L;
    }

    /**
     * Builds a non-cancelable dialog with a transparent window background, so only the two buttons
     * can close it; only the continue button notifies the listener.
     */
    public static void showdialog_sdcard(final Context con, final DialogListners listner) {
        final Dialog dialogs = new Dialog(con);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialogs.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialogs.setContentView(R.layout.dialog_sdcard);
        dialogs.setCancelable(false);
        dialogs.setCanceledOnTouchOutside(false);
        ImageView dialog_img = dialogs.findViewById(R.id.dialog_img);
        dialog_img.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.sdcard_notification));
        TextView dialog_title = dialogs.findViewById(R.id.dialog_title);
        dialog_title.setText(con.getResources().getString(R.string.info));
        TextView dialog_msg = dialogs.findViewById(R.id.dialog_msg);
        dialog_msg.setText(con.getResources().getString(R.string.sdcard_permission));
        dialogs.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.findViewById(R.id.btn_countinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // The dialog is dismissed before the callback runs, so the listener may open
                // another dialog or screen without this one left on top.
                listner.clickOK();
            }
        });
        dialogs.show();
    }

    /**
     * Scans the readings for the highest value at or below 45 (maxTemp), the lowest positive one
     * (minTemp) and the highest one from 35 to 40 (targetTemp); an entry that fails to parse is
     * skipped through the catch.
     */
    public void check_max() {
        maxTemp = 0;
        minTemp = 100;
        targetTemp = 0;
        boolean isMoreThan45 = false;
        int i = 0;
        while (i < temperatures.size()) {
            try {
                // Readings above 45 are not used as maxTemp, but they are remembered so that a low
                // maximum can be raised afterwards.
                if (Integer.parseInt(temperatures.get(i).trim()) > 45) {
                    isMoreThan45 = true;
                }
                if (Integer.parseInt(temperatures.get(i).trim()) > maxTemp) {
                    if (Integer.parseInt(temperatures.get(i).trim()) <= 45)
                        maxTemp = Integer.parseInt(temperatures.get(i));
                }
                if (Integer.parseInt(temperatures.get(i).trim()) < minTemp) {
                    if (Integer.parseInt(temperatures.get(i).trim()) > 0)
                        minTemp = Integer.parseInt(temperatures.get(i));

                }
                if (Integer.parseInt(temperatures.get(i).trim()) <= 40 && Integer.parseInt(temperatures.get(i).trim()) >= 35) {

                    if (Integer.parseInt(temperatures.get(i).trim()) > targetTemp) {
                        targetTemp = Integer.parseInt(temperatures.get(i).trim());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            i++;

        }

        // With no readings at all, the defaults are targetTemp 40, maxTemp 45 and minTemp 100.
        if (targetTemp == 0) {
            targetTemp = 40;
        }

        if (maxTemp == 0) {
            maxTemp = 45;
        }
        // Example: readings 38 and 50 give maxTemp 38, and because 50 exceeded 45 it is raised to
        // 45; readings 42 and 50 keep maxTemp at 42.
        if (isMoreThan45) {
            if (maxTemp <= 40) {
                maxTemp = 45;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The preference is written only when isFirstLaunch returns false.
        if (!SharedPrefUtil.isFirstLaunch(this)) {
            SharedPrefUtil.setFirstLaunch(this);
        }

        // The install time is recorded only on the first run, when it is still 0, and persisted at
        // once.
        if (App.getCurrentUser().getInstallTime() == 0) {
            App.getCurrentUser().setInstallTime(System.currentTimeMillis());
            App.getCurrentUser().save();
        }

        try {
            // The log file name holds the current day, so each day gets a new file; its path is
            // shared through GlobalData.FILE_NAME.
            SimpleDateFormat sdf_custom = new SimpleDateFormat("dd-MM-yyyy");
            String date = sdf_custom.format(Calendar.getInstance().getTime());
            File mFile_logFile = new File(Environment.getExternalStorageDirectory(), "CleanUpMaster_" + date);

            GlobalData.FILE_NAME = mFile_logFile.getAbsolutePath();

            if (!mFile_logFile.exists()) {
                try {
                    mFile_logFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the launch only brings an existing task to the front, the splash closes before any
        // layout or measurement is set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        prefs = new SharedPrefUtil(context);
        temperatures = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs again on every resume, so the extras reflect the state at the latest
        // resume.
        loadSettingsAsync();

        paused = false;
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // If the activity is paused when the timer fires, nothing happens; the next
                // onResume schedules a new timer.
                if (!paused) {
                    finish();
                    Intent intent = nextIntent;
                    // The background load may still be running after five seconds, and then
                    // HomeActivity opens without any extras.
                    if (intent == null)
                        intent = new Intent(context, HomeActivity.class);
                    // setFlags replaces every flag already on the intent. CLEAR_TASK works only
                    // together with NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        };
        // A new Timer is created on each resume, and its single task runs once, five seconds
        // later.
        timer.schedule(task, 5000);
    }

    private void readTemperatures() {
        temperatures.clear();
        String text = "\nstart -> ";
        // Reads thermal zones 0 to 29 in order and stops at the first zone with no temp file.
        for (int i = 0; i < 30; i++) {
            tempBuilder = new StringBuilder();
            File file = new File("sys/devices/virtual/thermal/thermal_zone" + i + "/", "temp");
            if (file.exists()) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        tempBuilder.append(line);
                    }
                    // Values above 1000 are reported in millidegrees
                    if (Integer.parseInt(tempBuilder.toString()) > 1000) {
                        temperatures.add(Integer.parseInt(tempBuilder.toString()) / 1000 + "");
                    } else {
                        temperatures.add("" + tempBuilder.toString());
                    }
                    text += ", " + tempBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // check_max must run after the list is complete, since it rebuilds all three temperature
        // fields from it.
        check_max();
    }

    /**
     * Adds the primary external storage to any card found by findExternalStorage; used space is
     * total minus both free amounts, so a 64 GB volume with 20 GB free plus a 32 GB card with 12
     * GB free gives 96 GB total, 64 GB used and 67 percent.
     */
    private void measureStorage() {
        try {
            findExternalStorage();
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // internalSD is the total size of the external storage directory. sdCardSpace is its
            // available size.
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();

            long availableBlocksinL = stat.getAvailableBlocksLong();
            long blockSizeinL = stat.getBlockSizeLong();
            long sdCardSpace = availableBlocksinL * blockSizeinL;
            long internalSD = totalBlocks * blockSize;

            long totalSpace = internalSD + externalTotalSize;
            long usedSpace = totalSpace - (sdCardSpace + externalAvailableSize);

            // These models also count the data partition
            if (Build.MODEL.toLowerCase().endsWith("a315") || Build.MODEL.toLowerCase().endsWith("a350")) {
                File path1 = Environment.getDataDirectory();
                StatFs stat1 = new StatFs(path1.getPath());
                long blockSize1 = stat1.getBlockSize();
                long availableBlocks1 = stat1.getAvailableBlocks();
                long totalBlocks1 = stat1.getBlockCount();
                totalSpace = internalSD + externalTotalSize + (long) dataTotal;
                usedSpace = (long) (totalSpace - (sdCardSpace + externalAvailableSize + dataAvailable));
            }

            if (Build.MODEL.toLowerCase().endsWith("4501")) {
                totalSpace = internalSD + externalTotalSize + (long) dataTotal;
                usedSpace = (long) (totalSpace - (sdCardSpace + externalAvailableSize + dataAvailable));
            }

            totalStorage = Util.convertBytes(totalSpace);
            usedStorage = Util.convertBytes(usedSpace);
            // The float percentage is rounded to the nearest whole number for the memPerExternal
            // extra.
            float currpercent = (usedSpace * 100f / totalSpace);
            Log.d("AVVVV", totalSpace + "  " + usedSpace + "   " + currpercent);
            storagePercent = Math.round(currpercent);

        } catch (Exception e) {
            // If any step above throws, the figures fall back to the data partition alone, using
            // File sizes instead of StatFs.
            totalStorage = Util.convertBytes(Environment.getDataDirectory().getTotalSpace());
            usedStorage = Util.convertBytes(Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace());
            storagePercent = Math.round((Environment.getDataDirectory().getTotalSpace() - Environment.getDataDirectory().getFreeSpace()) * 100l / Environment.getDataDirectory().getTotalSpace());
            e.printStackTrace();
        }
    }

    /**
     * Stores total and available bytes of the data partition as doubles for the model-specific
     * branches in measureStorage.
     */
    private void measurePartition() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        dataTotal = 0;
        dataAvailable = 0;

        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long totalBlocks = stat.getBlockCountLong();
        // Bytes are block size times block count, for example 4096 bytes times 1,000,000 blocks
        // gives 4,096,000,000.
        dataTotal = blockSize * totalBlocks;
        dataAvailable = blockSize * availableBlocks;
    }

    private void measureMemory() {
        ActivityManager ams = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ams.getMemoryInfo(mi);
        totalRam = Util.convertBytes(mi.totalMem);
        long mUsed = mi.totalMem - (mi.availMem);
        // Integer percentage of memory in use, rounded down: 4 GB total with 1 GB available gives
        // 75.
        memUsedPercent = (mUsed * 100) / mi.totalMem;

    }

    /**
     * Tries each candidate name under /mnt, then /storage, then /storage/emulated, and takes the
     * first writable directory found.
     */
    private void findExternalStorage() {
        File rootlocal;
        String extstr = null;
        List<String> wanted = Arrays.asList("SD card", "4703-12FD", "MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard", "sdext", "sdext1", "sdext2", "sdext3", "sdext4");
        Iterator iterator = wanted.iterator();

        while (iterator.hasNext()) {
            String wantStr = (String) iterator.next();
            rootlocal = new File("/mnt/", wantStr);
            if (rootlocal.isDirectory() && rootlocal.canWrite()) {
                extstr = rootlocal.getAbsolutePath();
                break;
            }

            rootlocal = new File("/storage/", wantStr);
            if (rootlocal.isDirectory() && rootlocal.canWrite()) {
                extstr = rootlocal.getAbsolutePath();
                break;
            }

            rootlocal = new File("/storage/emulated", wantStr);
            if (rootlocal.isDirectory() && rootlocal.canWrite()) {
                extstr = rootlocal.getAbsolutePath();
                break;
            }
        }

        // When no candidate matches, the external fields keep whatever an earlier call stored,
        // which is 0 on the first pass.
        if (extstr != null) {
            StatFs myFs = new StatFs(extstr);
            long blockSize = myFs.getBlockSizeLong();
            long totalBlocks = myFs.getBlockCountLong();
            long availableBytes = myFs.getAvailableBlocksLong() * myFs.getBlockSizeLong();
            externalTotalSize = totalBlocks * blockSize;
            externalAvailableSize = availableBytes;
        }
    }

    private void loadSettingsAsync() {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                // The order matters: temperatures fill maxTemp, the partition sizes feed
                // measureStorage, and memUsedPercent must exist before the RAM extra is chosen.
                readTemperatures();
                measurePartition();
                measureStorage();
                measureMemory();

                // The installed-app list is built only while the preference is absent; if building
                // it fails, nothing is saved and the next load tries again.
                if (prefs.getString("SAVED_APPS") == null) {
                    saveInstalledApps();
                }
                // This runs on a background thread, while the timer thread reads nextIntent, so
                // the intent is filled here and handed over only when complete.
                Intent intent = new Intent(context, HomeActivity.class);
                ramPause = prefs.getString("RAMPAUSE");
                ramAtPause = prefs.getString("RAMATPAUSE");
                timeDifference = 0;
                if (ramPause != null) {
                    timeDifference = Util.checkTimeDifference(System.currentTimeMillis() + "", ramPause);
                }

                // A stored RAM figure is reused only while the time since RAMPAUSE is within
                // GlobalData.rampause; otherwise, or when either preference is missing, the fresh
                // percentage is sent.
                if (ramPause != null && ramAtPause != null) {
                    if (timeDifference > GlobalData.rampause) {
                        intent.putExtra("ramsaveSize", memUsedPercent + "");
                    } else {
                        intent.putExtra("ramsaveSize", ramAtPause);
                    }
                } else {
                    intent.putExtra("ramsaveSize", memUsedPercent + "");
                }
                intent.putExtra("memPerExternal", storagePercent);
                intent.putExtra("memtot", totalStorage + "");
                intent.putExtra("memAvail", usedStorage + "");
                intent.putExtra("TOTRAM", totalRam + "");
                // Both branches put the same value and also copy it to GlobalData.cpu_temperature
                // for use outside this screen.
                if (maxTemp == 0) {
                    maxTemp = 45;
                    intent.putExtra("TEMPERATURE", maxTemp + "℃");
                    GlobalData.cpu_temperature = maxTemp + "℃";
                } else {
                    intent.putExtra("TEMPERATURE", maxTemp + "℃");
                    GlobalData.cpu_temperature = maxTemp + "℃";
                }
                // Published last, after every extra is set, so the timer thread never sees a
                // half-filled intent.
                nextIntent = intent;
                return null;
            }
        }.execute();
    }

    /**
     * Stores each installed app as a JSON object with NAME and PKG keys in one array under
     * SAVED_APPS.
     */
    private void saveInstalledApps() {
        AppDetails appDetails = new AppDetails(SplashActivity.this);
        ArrayList<PackageInfoStruct> packageInfoStructs = appDetails.getInstalledApps();
        JSONArray dataArray = new JSONArray();
        try {
            for (int i = 0; i < packageInfoStructs.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("NAME", packageInfoStructs.get(i).appname + "");
                jsonObject.put("PKG", packageInfoStructs.get(i).pname + "");
                dataArray.put(jsonObject);
            }
            // The string is saved only after the whole array is built, so an exception part-way
            // through leaves the preference unset.
            prefs.saveString("SAVED_APPS", dataArray.toString() + "");
            Log.d("LEN", "" + dataArray.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
