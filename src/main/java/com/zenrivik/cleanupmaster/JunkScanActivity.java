package com.zenrivik.cleanupmaster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.Util.AndroidProcesses;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.StorageHelper;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;
import com.zenrivik.cleanupmaster.processlist.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scans the device for junk and opens JunkDeleteScreen with it. The groups, keyed by the names of
 * R.array.junkmodules in App.getInstance().listDataChild, are: app cache (the apps' external cache
 * folders), system cache (the apps' cache sizes as the system reports them, which only the system
 * may clear; also GlobalData.cacheContainingApps), temp files (folders holding log/tmp files),
 * APK files, empty folders (all under the storage roots) and the running apps, for memory.
 */
public class JunkScanActivity extends BaseActivity {

    /**
     * Folders are walked this deep below a storage root.
     */
    public static final int MAX_DEPTH = 12;

    /**
     * A folder holding a file with one of these endings is listed under temp files.
     */
    public static final String[] TEMP_SUFFIXES = {".tmp", ".log", ".xlog", ".journal"};

    /**
     * The endings of the files that JunkDeleteScreen.deleteJunkFilesIn deletes from a temp folder;
     * a temp row's size is theirs.
     */
    public static final String[] CLEANER_SUFFIXES = {"log", "tmp", "dat", "journal", "cuid", "bat", "dk", "xml",
            "nomedia", "bin", "thumbnail", "thumbnails", "js", "css", "file", "idx"};

    public TextView statusText, sizeText;
    public AsyncTask<String, String, String> scanTask;
    public long foundSize;

    /**
     * Filled on the background thread and read in showResults, which runs after the scan ends.
     */
    public ArrayList<JunkListWrapper> appCache = new ArrayList<>(), systemCache = new ArrayList<>(),
            tempFiles = new ArrayList<>(), apkFiles = new ArrayList<>(), emptyFolders = new ArrayList<>(),
            memory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);
        Util.isHome = false;
        statusText = (TextView) findViewById(R.id.tv_scan_status);
        sizeText = (TextView) findViewById(R.id.tv_scan_size);
        // Starts at 0 bytes; foundSize grows as items are found.
        sizeText.setText(Util.convertBytes(0));
        startScan();
    }

    /**
     * Scans app caches first, then each storage root, then running apps; onPostExecute opens the
     * results.
     */
    @SuppressLint("StaticFieldLeak")
    public final void startScan() {
        scanTask = new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                scanAppCaches();
                for (File root : StorageHelper.getStorages(true)) {
                    scanFolder(root, 0);
                }
                scanMemory();
                return null;
            }

            @Override
            public void onProgressUpdate(String... values) {
                statusText.setText(values[0]);
                // foundSize is written on the background thread and read here, so the figure may
                // lag.
                sizeText.setText(Util.convertBytes(foundSize));
            }

            @Override
            public void onPostExecute(String result) {
                showResults();
            }

            public final void scanFolder(File folder, int depth) {
                File[] files = folder.listFiles();
                // Folders that cannot be listed are skipped, and a cancelled scan stops at the
                // next folder.
                if (files == null || isCancelled()) {
                    return;
                }
                publishProgress(folder.getPath());
                if (files.length == 0) {
                    // An empty storage root is not listed, only empty folders below it.
                    if (depth > 0) {
                        emptyFolders.add(newItem("empty", folder.getName(), folder.getPath(), "", folder.getName(), 0, true));
                    }
                    return;
                }
                long tempSize = 0;
                String tempPath = null;
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (file.isDirectory()) {
                        // Android/ holds the apps' own folders; their caches are counted by app.
                        if (depth < MAX_DEPTH && !(depth == 0 && name.equals("android"))) {
                            scanFolder(file, depth + 1);
                        }
                    } else if (name.endsWith(".apk")) {
                        addApk(file);
                    } else {
                        // A folder is listed only if it holds a TEMP_SUFFIXES file, but its size
                        // counts CLEANER_SUFFIXES files. a.log (2 KB) plus b.xml (3 KB) lists at 5
                        // KB. Those suffixes have no dot, so "backlog" counts too.
                        if (endsWithAny(name, TEMP_SUFFIXES)) tempPath = file.getPath();
                        if (endsWithAny(name, CLEANER_SUFFIXES)) tempSize += file.length();
                    }
                }
                if (tempPath != null) {
                    // One row per folder. The row's name is the folder path, and its path is the
                    // last matching temp file seen.
                    tempFiles.add(newItem("temp", folder.getPath(), tempPath, "", "", tempSize, true));
                }
            }
        };
        scanTask.execute();
    }

    /**
     * Expects an already lower-cased name; the match is case-sensitive.
     */
    public static boolean endsWithAny(String lowerCaseName, String[] suffixes) {
        for (String suffix : suffixes) {
            if (lowerCaseName.endsWith(suffix)) return true;
        }
        return false;
    }

    public final JunkListWrapper newItem(String type, String name, String path, String pkg, String appname, long size, boolean checked) {
        JunkListWrapper wrapper = new JunkListWrapper();
        wrapper.type = type;
        wrapper.name = name;
        wrapper.path = path;
        wrapper.pkg = pkg;
        wrapper.appname = appname;
        wrapper.size = size;
        wrapper.ischecked = checked;
        // Every item adds its size to the running total shown in sizeText.
        foundSize += size;
        return wrapper;
    }

    /**
     * An APK is listed only when the package manager can read it, since the list shows its label.
     * APK files start unchecked.
     */
    public final void addApk(File file) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (info != null && info.applicationInfo != null) {
            apkFiles.add(newItem("apk", file.getName(), file.getPath(), info.packageName, file.getName(), file.length(), false));
        }
    }

    /**
     * For each installed app: its external cache folders (deletable files) and the cache size the
     * system reports (StorageStats from O, else the readable part of its data cache folder).
     */
    public final void scanAppCaches() {
        PackageManager pm = getPackageManager();
        List<File> roots = StorageHelper.getStorages(true);
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            String label = "" + pm.getApplicationLabel(app);
            // Created at size 0, so nothing is added to foundSize yet; the size is added below
            // only if the app has cache.
            JunkListWrapper external = newItem("usercache", app.packageName, null, app.packageName, label, 0, true);
            for (File root : roots) {
                File cacheDir = new File(root, "Android/data/" + app.packageName + "/cache");
                if (cacheDir.isDirectory()) {
                    // With several roots, path keeps the last root's folder while size and
                    // fileslist cover all of them.
                    external.path = cacheDir.getPath();
                    external.size += listFiles(cacheDir, external.fileslist);
                }
            }
            if (external.size > 0) {
                foundSize += external.size;
                appCache.add(external);
            }
            long cacheBytes = systemCacheSize(app);
            if (cacheBytes > 0) {
                // The row's path is the app's private cache folder.
                systemCache.add(newItem("appcache", label, app.dataDir + "/cache", app.packageName, label, cacheBytes, true));
            }
        }
    }

    public final long systemCacheSize(ApplicationInfo app) {
        try {
            // From O the figure comes from StorageStatsManager. Earlier, the folder is walked,
            // counting only what can be listed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager stats = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
                return stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle()).getCacheBytes();
            }
            return listFiles(new File(app.dataDir, "cache"), new ArrayList<String>());
        } catch (Exception e) {
            // Another app's figures need the usage-access permission.
            return 0;
        }
    }

    /**
     * Adds the paths of all files under the folder to the list and returns their total size.
     */
    public static long listFiles(File folder, List<String> paths) {
        // listFiles returns null for a missing or unreadable folder, giving 0.
        File[] files = folder.listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // No depth limit applies here.
                    size += listFiles(file, paths);
                } else {
                    paths.add(file.getPath());
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * The running apps other than this one, sized by their memory. Up to M, when ActivityManager
     * shows only this process, /proc is read instead.
     */
    public final void scanMemory() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<AndroidAppProcess> running = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // A list with more than one entry is used as is. A list with only this process falls back
        // to /proc up to M; later, memory stays empty.
        if (infos != null && infos.size() > 1) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // Only background, visible and service processes are taken.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    running.add(new AndroidAppProcess(info.processName, info.pid));
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                running.addAll(AndroidProcesses.getRunningAppProcesses());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (AndroidAppProcess process : running) {
            // "pkg:service" maps to its package, so several processes of one app each get a row.
            String pkg = process.name.split(":")[0];
            if (pkg.equals(getPackageName())) continue;
            String label;
            try {
                label = "" + pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // Processes with no installed package are skipped.
                continue;
            }
            long size = 0;
            try {
                // getTotalPss is in KiB: 20480 * 1024 = 20971520 bytes. On failure the app is
                // still listed, at 0.
                size = am.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
            } catch (Exception e) {
                e.printStackTrace();
            }
            memory.add(newItem("boost", pkg, null, pkg, label, size, true));
        }
    }

    public final void showResults() {
        // R.array.junkmodules needs at least six entries in this order, and a duplicate name would
        // overwrite a group.
        String[] names = getResources().getStringArray(R.array.junkmodules);
        HashMap<String, ArrayList<JunkListWrapper>> children = new HashMap<>();
        children.put(names[0], appCache);
        children.put(names[1], systemCache);
        children.put(names[2], tempFiles);
        children.put(names[3], apkFiles);
        children.put(names[4], emptyFolders);
        children.put(names[5], memory);
        App.getInstance().listDataChild = children;
        // CacheDeleteScreen builds its list from this same list.
        GlobalData.cacheContainingApps = systemCache;
        startActivity(new Intent(this, JunkDeleteScreen.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // After cancel, scanFolder stops at its next folder and onPostExecute does not run, so no
        // results open.
        scanTask.cancel(true);
        super.onBackPressed();
    }
}
