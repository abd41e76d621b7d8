/*
 * Measures RAM and storage use on a background thread and returns five display strings.
 * doInBackground runs calculateStorage first and then calculateRam. Both methods write into public
 * fields and the shared results array: calculateRam fills slots 0 and 4, and doInBackground copies
 * the storage fields into slots 1 to 3. Storage roots come from different sources depending on the
 * platform version and the device name. Roots are counted once per distinct total size and summed
 * into used, total and percent figures.
 */
package com.zenrivik.cleanupmaster.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenrivik.cleanupmaster.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Computes RAM and storage usage off the main thread. Results are, in order: RAM used percent,
 * storage used percent, total storage, used storage and used RAM out of total RAM.
 */
public class RamCalculation extends AsyncTask<String,String,String[]>
{
    /**
     * Slot order is RAM percent, storage percent, total storage, used storage and used RAM over
     * total RAM. The same array object is both filled and returned.
     */
    public String[] results = new String[5];
    public long ramUsedPercent;
    public int usedStoragePercent;
    public  String usedStorage;
    public String totalStorage;
    public  String totalRam;
    public Context context;
    /**
     * These hold values read from the "RAMPAUSE" and "RAMATPAUSE" preferences, and null is treated
     * as not stored.
     */
    public String ramPauseTime,ramAtPause;
    public long pauseElapsed;

    public  RamCalculation(Context context){
        this.context=context;
    }

    @Override
    public String[] doInBackground(String... params)
    {
        Log.e("-------RAM_CAL_11111", "START");

         // calculateStorage must finish before slots 1 to 3 are copied from its fields;
         // calculateRam writes its own slots 0 and 4.
         calculateStorage(context);
        calculateRam();

        results[1] = usedStoragePercent +"";
        results[2] = totalStorage+"";
        results[3] = usedStorage+"";

        Log.d("VALSS",results[0]+" "+ usedStoragePercent+" "+ totalStorage + "  "+usedStorage + "  "+totalRam);
        return results;
    }


    public final void calculateRam() {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);

        totalRam = Util.convertBytes(info.totalMem);
        // For example, 4 GB total with 1 GB available gives 3 GB used, and the integer percent on
        // the next line is 75.
        long usedMem = info.totalMem - info.availMem;
        ramUsedPercent =(usedMem * 100) / info.totalMem;
        results[4] = Util.convertBytes(usedMem) + " / " + totalRam;

        Log.e("-------RAM_CAL_44444", totalRam+"");
        Log.e("-------RAM_CAL_55555", ramUsedPercent+"");

        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
        ramPauseTime = sharedPrefUtil.getString("RAMPAUSE");
        ramAtPause = sharedPrefUtil.getString("RAMATPAUSE");
        // Reset on each call so that an elapsed value from an earlier run cannot affect the choice
        // below.
        pauseElapsed = 0;

        if(ramPauseTime !=null){
            // Both times are passed as strings, and the difference is computed by
            // Util.checkTimeDifference.
            pauseElapsed = Util.checkTimeDifference(System.currentTimeMillis()+"",ramPauseTime);
        }

        // The live percent is reported when either preference is missing or the pause is older
        // than GlobalData.rampause. Otherwise the saved ramAtPause string is shown in its place.
        if (ramPauseTime == null || ramAtPause == null)
            results[0] = ramUsedPercent + "";
        else if (pauseElapsed > GlobalData.rampause)
            results[0] = ramUsedPercent + "";
        else
            results[0] = ramAtPause;

    }


    /*
    * [ Calculating Storage
    *                       and
    *                       External Storage  ]
    *
    * */


    public final void calculateStorage(Context context)
    {
        File  file;
        ArrayList<Long> usedSizelist=new ArrayList<>();
        long usedSize=0,freeSize=0,totalBytes=0;
        ArrayList<String> multipleRoot = new ArrayList<>();
        String devicename = GlobalData.getDeviceName();
        // maximum path depth of a mount point that is counted
        int maxDepth = 3;

        ArrayList<String> storageRoots;
        // On API 23 and higher, every path returned by StorageHelper.getStorages(true) becomes a
        // candidate root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*OBTAiNING ALL THE MOUNTPOINTS */
            for (File storage : StorageHelper.getStorages(true)) {
                multipleRoot.add(storage.toString());

            }
            storageRoots = multipleRoot;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            // Each directory falls back through environment variables in order. When both are
            // unset, dir2 takes the external storage directory, and PHONE_STORAGE is the last
            // resort for dir2.
            String dir1 = System.getenv("PRIMARY_STORAGE");
            String dir2 = System.getenv("SECONDARY_STORAGE");
            if (dir2 == null || dir2.length() == 0) {
                dir2 = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }
            if (dir1 == null || dir1.length() == 0) {
                dir1 = System.getenv("EXTERNAL_STORAGE");
            }
            if (dir1 == null && dir2 == null) {
                dir2 = Environment.getExternalStorageDirectory().toString();
            }
            if (dir2 == null) {
                dir2 = System.getenv("PHONE_STORAGE");
            }

            // Either entry may still be null; the counting loop below skips null roots.
            multipleRoot.add(dir1);
            multipleRoot.add(dir2);


            // When external media is mounted but no secondary path was found, the list is rebuilt
            // from StorageHelper. Only the first path for each distinct total size is kept, so two
            // paths that both report 32 GB give one root.
            if (isSDPresent && dir2 == null) {

                multipleRoot.clear();
                ArrayList<Long> totals = new ArrayList<>();

                for (File storage : StorageHelper.getStorages(true)) {
                    String path1 = storage.toString();

                    file = new File(path1);

                    if (totals.size() > 0) {
                        boolean contains = totals.contains(DiskUtils.getTotalMemorySize(file));
                        if (!contains) {

                            totals.add(DiskUtils.getTotalMemorySize(file));

                            multipleRoot.add(path1);
                        }


                    } else {

                        totals.add(DiskUtils.getTotalMemorySize(file));

                        multipleRoot.add(path1);
                    }

                }

            }

            storageRoots = multipleRoot;

        } else {

            // On older versions, devices whose name lacks the given string use
            // GlobalData.mountPoints with a depth limit of 2. Other devices repeat the
            // environment-variable lookup used for Lollipop.
            if (!devicename.contains("Xiaomi")) {
                storageRoots = GlobalData.mountPoints(context);
                maxDepth = 2;
            } else {
                Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                String dir1 = System.getenv("PRIMARY_STORAGE");
                String dir2 = System.getenv("SECONDARY_STORAGE");
                if (dir2 == null || dir2.length() == 0) {
                    dir2 = System.getenv("EXTERNAL_SDCARD_STORAGE");
                }
                if(dir1 == null || dir1.length() == 0){
                    dir1 = System.getenv("EXTERNAL_STORAGE");
                }

                if (dir1 == null && dir2 == null) {
                    dir2 = Environment.getExternalStorageDirectory().toString();
                }

                if (dir2 == null) {
                    dir2 = System.getenv("PHONE_STORAGE");
                }

                multipleRoot.add(dir1);
                multipleRoot.add(dir2);


                if (isSDPresent && dir2 == null) {

                    multipleRoot.clear();
                    ArrayList<Long> totals = new ArrayList<>();

                    for (File storage : StorageHelper.getStorages(true)) {
                        String path1 = storage.toString();
                        file = new File(path1);

                         if (totals.size() > 0) {
                            boolean contains = totals.contains(DiskUtils.getTotalMemorySize(file));
                            if (!contains) {
                                totals.add(DiskUtils.getTotalMemorySize(file));
                                multipleRoot.add(path1);
                            }
                        } else {
                            totals.add(DiskUtils.getTotalMemorySize(file));
                            multipleRoot.add(path1);
                        }

                    }
                }

                storageRoots = multipleRoot;

            }
        }

        // If the chosen source produced no list, GlobalData.mountPoints is used with the depth
        // limit of 2.
        if(storageRoots ==null){
            storageRoots = GlobalData.mountPoints(context);
            maxDepth = 2;
        }

        for (int i = 0; i < storageRoots.size(); i++)
        {
            if (storageRoots.get(i) != null)
            {

                int slash = GlobalData.StringItirator(storageRoots.get(i));

                // Roots whose GlobalData.StringItirator value exceeds maxDepth are skipped
                // entirely.
                if (slash <= maxDepth) {

                    file = new File(storageRoots.get(i));
                    // A path containing the app_storage string resource is measured at the data
                    // directory instead of its own path.
                    if (storageRoots.get(i).contains(context.getString(R.string.app_storage))){
                        file = Environment.getDataDirectory();
                    }

                    // A root whose total size matches one already counted is skipped with
                    // continue, so one volume reached by two paths adds its bytes only once.
                    if (usedSizelist.size() > 0) {
                        boolean contains = usedSizelist.contains(DiskUtils.getTotalMemorySize(file));
                        if (!contains){
                            usedSizelist.add(DiskUtils.getTotalMemorySize(file));
                        }else {
                            continue;
                        }
                    } else {
                        usedSizelist.add(DiskUtils.getTotalMemorySize(file));
                    }

                    // Only roots that pass the depth and duplicate checks add their total and
                    // available bytes.
                    totalBytes += DiskUtils.getTotalMemorySize(file);
                    freeSize += DiskUtils.getAvailableMemorySize(file);
                }
            }
        }

        // For example, 64 GB total with 16 GB free gives 48 GB used.
        usedSize = totalBytes - freeSize;

        usedStorage = Util.convertBytes(usedSize);
        totalStorage = Util.convertBytes(totalBytes);
        // The float arithmetic rounds to the nearest percent: 48 of 64 gives 75, and 1 of 3 gives
        // 33. With no counted roots, 0f/0f is NaN, which Math.round turns into 0.
        usedStoragePercent = Math.round( (usedSize*100f)/totalBytes);
    }

}
