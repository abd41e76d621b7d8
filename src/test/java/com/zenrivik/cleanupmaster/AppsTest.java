/*
 * Robolectric tests that drive the app organizer (AppManagerScreen), AppUsageActivity,
 * InfrequentlyUsedApps and DataUsageActivity through the shadowed package manager, usage-stats,
 * app-ops and network-stats services. Each test reads its results back from list rows, tab labels,
 * snackbars and the intents the screen starts. setUp resets shared static state before every test
 * and makes AsyncTask background work run inline, so only the main looper needs idling; tearDown
 * undoes the process-wide StrictMode switch. Fake apps get real APK files in a temporary folder,
 * so a backup can be compared byte for byte. Some tests swap the executor for a list to hold
 * background work and release it at a chosen moment.
 */
package com.zenrivik.cleanupmaster;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.datausage.DataUsageActivity;
import com.zenrivik.cleanupmaster.notificationcleaner.SettingOverlayScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App organizer, app usage and data usage, started as Home starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * One hour in milliseconds. Usage time stamps and foreground totals are built from it: 2 *
     * HOUR is 7,200,000 ms, which the usage screen shows as "2 hrs".
     */
    private static final long HOUR = 3600_000L;

    /**
     * Each test gets a fresh folder for its APK files, removed afterwards, so installs from
     * different tests never share a path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Absolute backup folder for this test's external storage. Tests create, fill, block or empty
     * it, then check the archived tab's count and rows against it.
     */
    private File backupDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // HomeActivity (BaseActivity) measures the screen before any of these screens opens.
        BaseActivity.displaymetrics = app.getResources().getDisplayMetrics();
        // A static flag lives across tests in the same run, so it is reset here to give every
        // screen the same starting value.
        GlobalData.fromDatausageSetting = false;
        // The loaders' background work runs at once; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File ext = Environment.getExternalStorageDirectory();
        // registerStats takes the path, total blocks, free blocks and available blocks. 16 << 20
        // is 16,777,216 blocks, and 4 << 20 is 4,194,304 blocks both free and available, so StatFs
        // queries on external storage get consistent numbers.
        ShadowStatFs.registerStats(ext, 16 << 20, 4 << 20, 4 << 20);
        // The parts are joined by string concatenation, not File(parent, child), so the separator
        // between the storage root and the backup folder must come from backuppath itself.
        backupDir = new File(ext + GlobalData.backuppath);
        // Android refuses file:// URIs leaving the app for targetSdk 24+, as the system sets up at app start.
        StrictMode.enableDeathOnFileUriExposure();
        // Each test has its own storage; FileProvider would keep the roots of the first test that used it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, reachable only through reflection. Clearing it makes
        // FileProvider rebuild its roots from the current test's storage paths the next time a URI
        // is asked for.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // StrictMode settings are process-wide; without this the death-on-file-URI check would
        // carry into the next test.
        StrictMode.disableDeathOnFileUriExposure();
    }

    /** Installs a user app whose APK is a real file; returns that file. */
    private File install(String pkg, String label) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so a package can be installed
        // through this helper only once per test.
        File apk = tmp.newFile(pkg + ".apk");
        // The contents differ per package, so matching bytes prove the backup copied this
        // package's APK and not another one.
        Files.write(apk.toPath(), ("APK of " + pkg).getBytes(StandardCharsets.UTF_8));
        // The ApplicationInfo flags stay 0, so FLAG_SYSTEM is not set and the shadow package
        // manager lists a plain installed app.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(pkg, label, apk.getPath()));
        return apk;
    }

    private static PackageInfo packageInfo(String pkg, String label, String path) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the real temporary file; the first test compares the written
        // backup against this file's bytes.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info;
    }

    /** What the system's package parser reads from an APK file. */
    private void archive(File apk, String pkg, String label) {
        // Sets what getPackageArchiveInfo returns for that path; the file need not exist yet, as
        // the first test registers the backup path before the backup is written.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo(pkg, label, apk.getPath()));
    }

    private static void idle() {
        // Runs every main-looper task that is due now without moving the clock, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row at position i as the list shows it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row on each call; the row is not
        // attached to the list, so performClick on it fires only the row's own click listener.
        return list.getAdapter().getView(i, null, list);
    }

    private void grantStorage() {
        // Read and write are granted together, the same pair the backup asks for in the first
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void installedTabListsUserAppsAndBacksUpTheCheckedOneOnceStorageIsGranted() throws Exception {
        // The real APK whose bytes the backup must reproduce.
        File apk = install("com.example.notes", "Notes");
        // The archive entry for the future backup file is registered now, so the archived tab can
        // label the file once the backup writes it.
        archive(new File(backupDir, "Notes.apk"), "com.example.notes", "Notes");
        AppManagerScreen screen = Robolectric.buildActivity(AppManagerScreen.class,
                new Intent(app, AppManagerScreen.class)).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.listviewapps);
        // The tab label counts only the one installed user app.
        assertEquals("Installed (1)", text(screen, R.id.bachuptab));
        assertEquals(1, list.getAdapter().getCount());
        View notes = row(list, 0);
        assertEquals("Notes", text(notes, R.id.appitem_name));

        // Clicking the row checks it; on the installed tab, app_btn1 then backs up the checked
        // apps.
        notes.performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        // No storage permission yet: the system is asked, and the grant starts the asked-for backup.
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        // Nothing is written while the permission is still pending.
        assertFalse(new File(backupDir, "Notes.apk").exists());
        // The grant is set in the shadow before the callback, so any permission check the result
        // handler makes sees it.
        grantStorage();
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // Delivers the backup's result, which refreshes the tab counts.
        idle();

        // The backup name comes from the app label, "Notes", plus ".apk", not from the package
        // name.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(backupDir, "Notes.apk").toPath()));
        assertEquals("Archived (1)", text(screen, R.id.restoretab));
        // The same ListView is refilled with archived rows; row 0 is labelled from the archive
        // info registered above.
        screen.findViewById(R.id.restoretab).performClick();
        assertEquals("Notes", text(row(list, 0), R.id.appitem_name));
    }

    @Test
    public void archivedBackupRestoresThroughTheInstallerAndIsDeletedAfterConfirm() throws Exception {
        grantStorage();
        // Storage is granted before launch and the folder already exists, so no permission request
        // comes between the clicks and the installer.
        backupDir.mkdirs();
        File backup = new File(backupDir, "Maps.apk");
        // The bytes are arbitrary; only the registered archive info gives the row its label.
        Files.write(backup.toPath(), new byte[]{1, 2, 3});
        archive(backup, "com.example.maps", "Maps");
        AppManagerScreen screen = Robolectric.buildActivity(AppManagerScreen.class,
                new Intent(app, AppManagerScreen.class)).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.listviewapps);
        screen.findViewById(R.id.restoretab).performClick();
        // The expected label has no space before the parenthesis after a tab click, while the
        // labels asserted after a backup or a reload have one; both forms are pinned exactly.
        assertEquals("Archived(1)", text(screen, R.id.restoretab));
        assertEquals("RESTORE", text(screen, R.id.app_btn1));

        screen.findViewById(R.id.app_btn1).performClick();
        // With no row checked, RESTORE starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(list, 0).performClick();
        screen.findViewById(R.id.app_btn1).performClick();
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.zenrivik.cleanupmaster.provider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().endsWith("/CleanUpMaster/Backup/Maps.apk"));
        // The read-grant flag lets the installer open the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // On the archived tab, app_btn2 deletes the checked backups only after a confirm dialog,
        // so the file is still there until OK.
        screen.findViewById(R.id.app_btn2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete backup", text(confirm.getWindow().getDecorView(), R.id.dialog_title));
        assertTrue(backup.exists());
        confirm.findViewById(R.id.dialog_ok).performClick();
        // Lets the reload after the delete deliver its result, which empties the list and sets the
        // no-apps text.
        idle();
        assertFalse(backup.exists());
        assertEquals("Archived(0)", text(screen, R.id.restoretab));
        assertEquals("No apps to restore.", text(screen, R.id.textview_NOAPPS));
    }

    @Test
    public void backupThatCannotBeWrittenIsReportedAsNotSaved() throws Exception {
        grantStorage();
        install("com.example.notes", "Notes");
        // A file stands where the backup folder should be.
        backupDir.getParentFile().mkdirs();
        backupDir.createNewFile();
        AppManagerScreen screen = Robolectric.buildActivity(AppManagerScreen.class,
                new Intent(app, AppManagerScreen.class)).setup().get();
        idle();
        row((ListView) screen.findViewById(R.id.listviewapps), 0).performClick();
        // Storage is already granted, so the backup runs at once with no permission request.
        screen.findViewById(R.id.app_btn1).performClick();
        idle();
        // The message reports failed backups against checked ones: 1 failed of 1 checked.
        assertEquals("Could not save 1 of 1 backup(s).",
                text(screen, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void restoreReinstallsEachCheckedBackupAndItsListStaysWhileTheScreenReloads() throws Exception {
        grantStorage();
        backupDir.mkdirs();
        // Both apps are installed and each has a backup, so restoring either one means
        // reinstalling over an installed app.
        for (String[] a : new String[][]{{"com.example.notes", "Notes"}, {"com.example.maps", "Maps"}}) {
            install(a[0], a[1]);
            File backup = new File(backupDir, a[1] + ".apk");
            Files.write(backup.toPath(), new byte[]{1});
            archive(backup, a[0], a[1]);
        }
        ActivityController<AppManagerScreen> controller = Robolectric.buildActivity(AppManagerScreen.class,
                new Intent(app, AppManagerScreen.class)).setup();
        AppManagerScreen screen = controller.get();
        idle();
        ListView list = screen.findViewById(R.id.listviewapps);
        screen.findViewById(R.id.restoretab).performClick();
        row(list, 0).performClick();
        row(list, 1).performClick();
        // Both rows are checked, so RESTORE handles two backups in one press.
        screen.findViewById(R.id.app_btn1).performClick();
        // Both apps are installed: each backup gets its own reinstall prompt.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        HashSet<String> reinstalled = new HashSet<>();
        // The last two shown dialogs are the two prompts; their order is not fixed, so the started
        // intents are gathered into a set.
        for (Dialog prompt : dialogs.subList(dialogs.size() - 2, dialogs.size())) {
            prompt.findViewById(R.id.dialog_ok).performClick();
            // Each OK starts an installer intent whose URI ends with that backup's file name.
            reinstalled.add(shadowOf(screen).getNextStartedActivity().getData().getLastPathSegment());
        }
        assertEquals(new HashSet<>(Arrays.asList("Notes.apk", "Maps.apk")), reinstalled);

        // Back after a backup was removed elsewhere: until the reload ends, the adapter on screen
        // keeps the rows the list counted (else the list throws when it lays them out).
        assertTrue(new File(backupDir, "Maps.apk").delete());
        List<Runnable> work = new ArrayList<>();
        // The reload's background work is collected instead of run, so its result cannot reach the
        // adapter yet.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        // Pause and resume make the screen reload; the count change asserted after idling shows
        // that it does.
        controller.pause().resume();
        // Running the held work only queues its result on the main looper, which is not idled yet.
        work.forEach(Runnable::run);
        // The ListView's count is the one from its last data change; an equal adapter count means
        // the adapter was not replaced with a shorter one mid-reload.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        // Once the result is delivered, only the Notes backup is counted.
        assertEquals("Archived (1)", text(screen, R.id.restoretab));
    }

    @Test
    public void uninstallAsksTheSystemForEachCheckedApp() throws Exception {
        install("com.example.notes", "Notes");
        AppManagerScreen screen = Robolectric.buildActivity(AppManagerScreen.class,
                new Intent(app, AppManagerScreen.class)).setup().get();
        idle();
        screen.findViewById(R.id.app_btn2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        row((ListView) screen.findViewById(R.id.listviewapps), 0).performClick();
        screen.findViewById(R.id.app_btn2).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    @Test
    public void appUsageListsAppsByForegroundTimeForEachRange() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        long now = System.currentTimeMillis();
        // Foreground hours per range as the system reports them: {Day, Week, Month, Year}.
        String[] packages = {"com.example.notes", "com.example.maps"};
        // Hours per range: Notes has 2, 3, 5, 10 and Maps has 1, 6, 7, 8, for Day, Week, Month and
        // Year.
        long[][] hours = {{2, 3, 5, 10}, {1, 6, 7, 8}};
        int[] intervals = {UsageStatsManager.INTERVAL_BEST, UsageStatsManager.INTERVAL_WEEKLY,
                UsageStatsManager.INTERVAL_MONTHLY, UsageStatsManager.INTERVAL_YEARLY};
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (int p = 0; p < 2; p++) {
            for (int i = 0; i < 4; i++) {
                // One stats entry per package and interval, eight in all; each ended an hour ago.
                shadowOf(usm).addUsageStats(intervals[i], UsageStatsBuilder.newBuilder()
                        .setPackageName(packages[p]).setFirstTimeStamp(now - 20 * HOUR)
                        .setLastTimeStamp(now - HOUR).setTotalTimeInForeground(hours[p][i] * HOUR).build());
            }
        }
        AppUsageActivity screen = Robolectric.buildActivity(AppUsageActivity.class,
                new Intent(app, AppUsageActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listnotification);
        Spinner range = screen.findViewById(R.id.spinner_range);
        // Top app, its hours and the range total, per range. Day: Notes 2 > Maps 1, total 3. Week:
        // Maps 6 > 3, total 9. Month: Maps 7 > 5, total 12. Year: Notes 10 > 8, total 18.
        String[][] expected = {{"Notes", "2 hrs", "3 hrs"}, {"Maps", "6 hrs", "9 hrs"},
                {"Maps", "7 hrs", "12 hrs"}, {"Notes", "10 hrs", "18 hrs"}};
        for (int i = 0; i < 4; i++) {
            range.setSelection(i);
            // Advancing two seconds lets the selection callback and any delayed load on the main
            // looper run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(2, list.getAdapter().getCount());
            View top = row(list, 0);
            assertEquals(expected[i][0], text(top, R.id.tvapp));
            assertTrue(text(top, R.id.tvappmsg).startsWith(expected[i][1]));
            // Every entry's last time stamp is now - HOUR, which the row shows as "Used 1 hr 0
            // mins ago".
            assertEquals("Used 1 hr 0 mins ago", text(top, R.id.tvlastused));
            assertTrue(text(screen, R.id.tvspinner_text).startsWith(expected[i][2]));
        }
        // The yearly total of all apps, number and unit apart.
        assertEquals("18", text(screen, R.id.tv_appusagesum));

        // Day is picked, then Week while the Day load still runs: the Week list and total stay apart from the Day's.
        List<Runnable> work = new ArrayList<>();
        // From here, loads are held in a list, so the Day load is still pending when Week is
        // picked.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        for (int i = 0; i < 2; i++) {
            range.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Both held loads run only now, Day first and then Week; their results arrive at idle, and
        // only the Week numbers (Maps at 6 hrs, total 9) may be left showing.
        work.forEach(Runnable::run);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(row(list, 0), R.id.tvappmsg).startsWith("6 hrs"));
        assertTrue(text(screen, R.id.tvspinner_text).startsWith("9 hrs"));
    }

    @Test
    public void recentlyUsedAppsListEachAppOnceWhateverTheBucketsOfTheDay() throws Exception {
        install("com.example.notes", "Notes");
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Two INTERVAL_BEST buckets for the same package, each one hour long, ending 10 hours and
        // 1 hour ago.
        for (long last : new long[]{10 * HOUR, HOUR}) {
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                    .setPackageName("com.example.notes").setFirstTimeStamp(now - last - HOUR)
                    .setLastTimeStamp(now - last).setTotalTimeInForeground(HOUR).build());
        }
        InfrequentlyUsedApps screen = Robolectric.buildActivity(InfrequentlyUsedApps.class,
                new Intent(app, InfrequentlyUsedApps.class)).setup().get();
        ListView list = screen.findViewById(R.id.listnotification);
        // The two buckets make one row, and its text follows the later end: 1 hr ago.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Notes", text(row(list, 0), R.id.tvapp));
        assertEquals("1 hr 0 mins ago", text(row(list, 0), R.id.tvappmsg));
    }

    @Test
    public void appUsageWithoutAccessOpensUsageAccessSettingsWithTheHint() throws Exception {
        install("com.example.notes", "Notes");
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(now - 20 * HOUR)
                .setLastTimeStamp(now - HOUR).setTotalTimeInForeground(2 * HOUR).build());
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The user comes back from settings having granted usage access, then (another time) not.
        for (int granted : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED}) {
            // Access is denied before each launch, so every run opens usage-access settings first.
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                    AppOpsManager.MODE_IGNORED);
            AppUsageActivity screen = Robolectric.buildActivity(AppUsageActivity.class,
                    new Intent(app, AppUsageActivity.class)).setup().get();
            Intent settings = shadowOf(screen).getNextStartedActivity();
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
            // The hint overlay starts two seconds after the settings screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent hint = shadowOf(screen).getNextStartedActivity();
            assertEquals(SettingOverlayScreen.class.getName(), hint.getComponent().getClassName());
            assertEquals("To check app usage, please enable CleanUp Master.", hint.getStringExtra("PERM_TEXT"));

            // The access outcome is set before the result comes back, as if chosen in settings.
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                    granted);
            // Both runs return resultCode 0 with no data, yet their outcomes differ, so the screen
            // decides from the app-ops mode, not from the result code.
            shadowOf(screen).receiveResult(settings, 0, null);
            idle();
            // The day's usage loads, or the screen closes.
            assertEquals(granted != AppOpsManager.MODE_ALLOWED, screen.isFinishing());
            // With access allowed, the single INTERVAL_BEST entry gives one row.
            assertEquals(granted == AppOpsManager.MODE_ALLOWED ? 1 : 0,
                    ((ListView) screen.findViewById(R.id.listnotification)).getCount());
        }
    }

    @Test
    @Config(shadows = {ShadowNetworkStatsManager.class, ShadowNetworkStatsManager.ShadowNetworkStats.class})
    public void dataUsageListsAppsWithBytesOverMobileAndWifiAndTheirTotals() throws Exception {
        for (String[] a : new String[][]{{"com.example.notes", "Notes", "10001"}, {"com.example.maps", "Maps", "10002"},
                {"com.example.clock", "Clock", "10003"}}) {
            PackageInfo info = packageInfo(a[0], a[1], tmp.newFile(a[0] + ".apk").getPath());
            // Each app gets its own uid, since byte counts are set per uid below.
            info.applicationInfo.uid = Integer.parseInt(a[2]);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowNetworkStatsManager stats = ShadowNetworkStatsManager.install(app);
        // setBytes takes uid, network type, downloaded bytes and uploaded bytes. Notes downloads 1
        // MB on mobile plus 512 KB on Wi-Fi, which gives "Downloaded: 1.50 MB", and uploads 2048
        // bytes, which gives "Uploaded: 2.00 KB".
        stats.setBytes(10001, ConnectivityManager.TYPE_MOBILE, 1 << 20, 2048);
        stats.setBytes(10001, ConnectivityManager.TYPE_WIFI, 512 << 10, 0);
        stats.setBytes(10002, ConnectivityManager.TYPE_WIFI, 3 << 20, 4096);
        // Clock has no traffic in either direction and is left out, so the list holds two apps.
        stats.setBytes(10003, ConnectivityManager.TYPE_WIFI, 0, 0);
        DataUsageActivity screen = Robolectric.buildActivity(DataUsageActivity.class,
                new Intent(app, DataUsageActivity.class)).setup().get();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.nolistview).getVisibility());
        ListView list = screen.findViewById(R.id.listview_datausage_apps_du);
        // Maps (3,149,824 bytes) comes before Notes (1,574,912 bytes), so Notes is row 1.
        assertEquals(2, list.getAdapter().getCount());
        View notes = row(list, 1);
        assertEquals("Notes", text(notes, R.id.tvapp_du));
        assertEquals("Downloaded: 1.50 MB", text(notes, R.id.tvlastused_du));
        assertEquals("Uploaded: 2.00 KB", text(notes, R.id.tvappmsg_du));
        // Each bar is the app's share of the listed apps' traffic.
        assertEquals(33, ((ProgressBar) notes.findViewById(R.id.pbar_appusage_du)).getProgress());
        assertEquals(66, ((ProgressBar) row(list, 0).findViewById(R.id.pbar_appusage_du)).getProgress());
        // The downloads, 1.5 MB plus 3 MB, show as a whole "4"; the uploads, 2 KB plus 4 KB, show
        // as "6".
        assertEquals("4", text(screen, R.id.datausage_download));
        assertEquals("MB", text(screen, R.id.datausage_download_unit));
        assertEquals("6", text(screen, R.id.datausage_upload));
        assertEquals("KB", text(screen, R.id.datausage_upload_unit));
        // The total, 4,724,736 bytes, is 4.506 MB, shown to two places as "4.51 MB".
        assertEquals("4.51 MB", text(screen, R.id.tvspinner_text_tot));
    }

    @Test
    public void dataUsageRoundTripThroughUsageAccessSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The user comes back from settings having granted usage access, then (another time) not.
        for (int granted : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED}) {
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                    AppOpsManager.MODE_IGNORED);
            ActivityController<DataUsageActivity> controller = Robolectric.buildActivity(DataUsageActivity.class,
                    new Intent(app, DataUsageActivity.class)).setup();
            DataUsageActivity screen = controller.get();
            // With access denied, the first screen started is usage-access settings.
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent hint = shadowOf(screen).getNextStartedActivity();
            assertEquals("To check data usage, please enable CleanUp Master.", hint.getStringExtra("PERM_TEXT"));

            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                    granted);
            // No activity result is sent here: the screen checks access again when it resumes.
            controller.pause().resume();
            idle();
            // Loaded (no app has bytes here), or closed instead of reopening settings.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals(granted != AppOpsManager.MODE_ALLOWED, screen.isFinishing());
            // With access allowed but no byte counts set, the empty-list view is shown.
            assertEquals(granted == AppOpsManager.MODE_ALLOWED ? View.VISIBLE : View.GONE,
                    screen.findViewById(R.id.nolistview).getVisibility());
        }
    }
}
