/*
 * Robolectric tests of the Junk Cleaner flow. JunkScanActivity scans the external storage root and
 * the apps' system cache, then opens JunkDeleteScreen with the results in
 * App.getInstance().listDataChild. A clean deletes the checked entries before the animation and
 * result screens. Helpers create files of a given size, register an app whose cache the system
 * reports, and click group or row checkboxes through views built by the list's adapter. setUp runs
 * AsyncTasks on the calling thread and clears the static scan state, so each scan sees only the
 * test's own files. The tests address groups by index: 0 app cache, 1 system cache, 2 temp files,
 * 3 APKs, 4 empty folders.
 */
package com.zenrivik.cleanupmaster;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Junk Cleaner: the scan of the storage root, the list and the clean, and the list's rules. */
@RunWith(RobolectricTestRunner.class)
public class JunkTest {

    private Application app;
    private File root;
    /**
     * Group names in list order; listDataChild is keyed by these names.
     */
    private String[] groups;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // Runs each AsyncTask's background work on the calling thread, so a scan or clean is done
        // once the looper has run its posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.currentUser = null;
        BaseActivity.displaymetrics = null;
        // Static scan results persist across tests in one sandbox; clearing them keeps an earlier
        // test's apps out of this scan.
        GlobalData.cacheContainingApps.clear();
        GlobalData.cacheCheckedAboveMarshmallow = false;
        root = Environment.getExternalStorageDirectory();
        groups = app.getResources().getStringArray(R.array.junkmodules);
    }

    /**
     * Writes size zero bytes at path under the storage root, creating any missing folders; size 0
     * gives an empty file.
     */
    private File file(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** An installed app, with its label, whose cache the system reports. */
    private void systemCache(String pkg, String label, long bytes) throws Exception {
        BoostTest.install(pkg, false);
        // The label set here is what the system cache row shows as its name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        StorageStats stats = new StorageStats();
        stats.cacheBytes = bytes;
        // Registered for the default volume and this process's user; these cache bytes then appear
        // in the system cache group.
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    /** Scans as the Home tile starts it and opens the list it leads to. */
    private ActivityController<JunkDeleteScreen> scanAndOpenList() {
        // Built with an explicit intent, as the Home tile starts it. The next activity started on
        // the application must then be the list screen.
        Robolectric.buildActivity(JunkScanActivity.class, new Intent(app, JunkScanActivity.class)).setup();
        BoostTest.idle(100);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(JunkDeleteScreen.class.getName(), list.getComponent().getClassName());
        // The list is built from the intent the scan sent, so any extras it carries reach the
        // screen.
        return Robolectric.buildActivity(JunkDeleteScreen.class, list).setup();
    }

    private JunkDeleteScreen scanAndList() {
        return scanAndOpenList().get();
    }

    /**
     * The header is built on demand from the adapter, not taken from the laid-out list, so the
     * click reaches that group's handler even if the group is not on screen.
     */
    private static void clickHeader(JunkDeleteScreen screen, int group) {
        ExpandableListView list = screen.findViewById(R.id.junk_exp_lv);
        list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.grp_checkcontainer).performClick();
    }

    /**
     * Same for a row, where child is the position inside group.
     */
    private static void clickChild(JunkDeleteScreen screen, int group, int child) {
        ExpandableListView list = screen.findViewById(R.id.junk_exp_lv);
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.checkcontainer).performClick();
    }

    @Test
    public void scanListsStorageJunkInItsGroupsAndCleanDeletesIt() throws Exception {
        File temp = file("logs/app.log", 5000);
        // Clean deletes this one too (the cleaner's own endings), so the temp row counts it.
        File conf = file("logs/conf.xml", 1500);
        // An empty folder adds 0 bytes but is still removed by the clean.
        File empty = new File(root, "emptyone");
        empty.mkdirs();
        // A file under an app's Android/data cache folder is listed as app cache in group 0.
        File appCache = file("Android/data/com.example.chat/cache/c.bin", 3000);
        systemCache("com.example.chat", "Chat", 40000);
        File apk = file("Download/old.apk", 2000);
        // Registering archive info makes old.apk readable as a package, so it is listed under
        // APKs. It is not checked by default, so its 2000 bytes stay out of the Clean total and
        // the clean leaves it.
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.old";
        archive.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        JunkDeleteScreen screen = scanAndList();
        assertEquals(apk.getPath(), App.getInstance().listDataChild.get(groups[3]).get(0).path);
        assertEquals(1, App.getInstance().listDataChild.get(groups[0]).size());
        assertEquals("Chat", App.getInstance().listDataChild.get(groups[1]).get(0).name);
        JunkListWrapper tempItem = App.getInstance().listDataChild.get(groups[2]).get(0);
        // Temp files are listed per folder: the row is named by the logs folder and holds both
        // files, 5000 + 1500 = 6500 bytes.
        assertEquals(temp.getParent(), tempItem.name);
        assertEquals(6500, tempItem.size);
        assertEquals(empty.getPath(), App.getInstance().listDataChild.get(groups[4]).get(0).path);
        ExpandableListView list = screen.findViewById(R.id.junk_exp_lv);
        View header = list.getExpandableListAdapter().getGroupView(2, false, null, list);
        assertEquals(groups[2], ((TextView) header.findViewById(R.id.tvjunkname)).getText().toString());
        assertEquals(Util.convertBytes(6500), ((TextView) header.findViewById(R.id.tvjunksize)).getText().toString());
        Button clean = screen.findViewById(R.id.junkclean_btn);
        // Total of the checked groups: app cache 3000 + system cache 40000 + temp 6500 + empty
        // folder 0 = 49500.
        assertEquals("Clean " + Util.convertBytes(49500) + " Junk", clean.getText().toString());

        clean.performClick();
        BoostTest.idle(100);
        // Every checked entry on disk is gone, while the unchecked APK remains.
        assertFalse(temp.exists() || conf.exists() || empty.exists() || appCache.exists());
        assertTrue(apk.exists());
        Intent anim = shadowOf(app).getNextStartedActivity();
        assertEquals(JunkDeleteAnimationScreen.class.getName(), anim.getComponent().getClassName());
        // The system cache, which only the system may clear, is not counted as freed.
        assertEquals(Util.convertBytes(9500), anim.getStringExtra("DATA"));
        Robolectric.buildActivity(JunkDeleteAnimationScreen.class, anim).setup();
        // Lets the animation screen run its course so it starts the result screen with TYPE JUNK.
        BoostTest.idle(3100);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals("JUNK", result.getStringExtra("TYPE"));
        CpuCoolerResultActivity done = Robolectric.buildActivity(CpuCoolerResultActivity.class, result).setup().get();
        assertEquals("Junk Cleaned Successfully", ((TextView) done.findViewById(R.id.tv_resultmessage)).getText().toString());
        assertEquals(Util.convertBytes(9500), ((TextView) done.findViewById(R.id.tv_resultdata)).getText().toString());
    }

    @Test
    public void nothingToDeleteIsToldAndOnlySystemCacheAbortsToTheCacheScreen() throws Exception {
        // A zero-byte temp file is listed but adds nothing.
        File zero = file("t/z.tmp", 0);
        systemCache("com.example.chat", "Chat", 40000);
        JunkDeleteScreen screen = scanAndList();
        Button clean = screen.findViewById(R.id.junkclean_btn);

        // System cache starts checked; this click unchecks it, leaving 0 bytes selected.
        clickHeader(screen, 1);
        assertEquals("Clean " + Util.convertBytes(0) + " Junk", clean.getText().toString());
        // With 0 bytes selected the clean stops at a toast: nothing is deleted and no screen
        // starts.
        clean.performClick();
        assertEquals("Selected Category has nothing to delete ", ShadowToast.getTextOfLatestToast());
        assertTrue(zero.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Recheck system cache and uncheck app cache, temp and empty folders, so only the cache
        // the system alone may clear is selected. The clean then goes straight to the result
        // screen with the aborted message.
        clickHeader(screen, 1);
        clickHeader(screen, 0);
        clickHeader(screen, 2);
        clickHeader(screen, 4);
        clean.performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.cleaning_aborted), result.getStringExtra("DATA"));
        CpuCoolerResultActivity done = Robolectric.buildActivity(CpuCoolerResultActivity.class, result).setup().get();
        TextView message = done.findViewById(R.id.tv_resultmessage);
        assertTrue(message.getText().toString().startsWith("Android lets only the system"));
        // The explanation is clickable and leads to the per-app cache list.
        message.performClick();
        Intent cacheIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CacheDeleteScreen.class.getName(), cacheIntent.getComponent().getClassName());

        CacheDeleteScreen cache = Robolectric.buildActivity(CacheDeleteScreen.class, cacheIntent).setup().get();
        ListView apps = cache.findViewById(R.id.lv_cache_apps);
        // One row, for the one app with system cache.
        assertEquals(1, apps.getAdapter().getCount());
        // Tapping an app opens its system details page, addressed by a package: URI.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.chat", details.getDataString());
    }

    @Test
    public void checkedGroupCountFollowsChildClicks() throws Exception {
        // Different folders give two temp rows, with a at child 0 and b at child 1.
        File a = file("t1/a.tmp", 2000);
        File b = file("t2/b.tmp", 1000);
        File empty = new File(root, "emptyone");
        empty.mkdirs();
        JunkDeleteScreen screen = scanAndList();
        // Uncheck b, then uncheck and check a three times: the temp group stays part-checked
        // while app cache, system cache and empty folders stay fully checked.
        clickChild(screen, 2, 1);
        for (int i = 0; i < 6; i++) {
            clickChild(screen, 2, 0);
        }
        ((Button) screen.findViewById(R.id.junkclean_btn)).performClick();
        BoostTest.idle(100);
        // The clean removes the checked a and the empty folder and keeps b. It still reaches the
        // animation screen because part of the temp group stayed selected.
        assertFalse(a.exists() || empty.exists());
        assertTrue(b.exists());
        assertEquals(JunkDeleteAnimationScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableApkKeepsItsFileNameAndLeavingAtOnceDoesNotCrash() throws Exception {
        File apk = file("Download/old.apk", 2000);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.old";
        archive.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        ActivityController<JunkDeleteScreen> controller = scanAndOpenList();
        JunkDeleteScreen screen = controller.get();
        // After the scan the row's archive can no longer be read (a partial download in its place).
        App.getInstance().listDataChild.get(groups[3]).get(0).path = file("Download/part.apk", 100).getPath();
        ExpandableListView list = screen.findViewById(R.id.junk_exp_lv);
        View row = list.getExpandableListAdapter().getChildView(3, 0, false, null, list);
        assertEquals("old.apk", ((TextView) row.findViewById(R.id.junklistitemapp)).getText().toString());

        // Back and leave before the first group opens at 1.5 s.
        screen.onBackPressed();
        // Confirming the leave dialog finishes the screen. Destroying it and then idling 2 s lets
        // the pending 1.5 s group opening run against a destroyed activity, which must not throw.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_countinue).performClick();
        controller.pause().stop().destroy();
        BoostTest.idle(2000);
        assertTrue(screen.isDestroyed());
    }
}
