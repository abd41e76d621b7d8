/*
 * Robolectric tests that follow Phone Boost, CPU Cooler, One Tap Boost and the Game Booster from
 * their start screens to CpuCoolerResultActivity. They check which activity each step starts,
 * which package the shadow ActivityManager was asked to kill, and the preference values left
 * behind. setUp fixes memory at 4 GB total with 1 GB free, makes AsyncTask work run inline and
 * clears the static lists and flags that scans fill. Timed steps advance the paused main looper
 * with idle(ms); next() takes started activities one at a time, and each caught intent is used to
 * build the following screen by hand.
 */
package com.zenrivik.cleanupmaster;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.boost.BoostAnimationScreen;
import com.zenrivik.cleanupmaster.cpucooler.CpuCoolerActivity;
import com.zenrivik.cleanupmaster.cpucooler.CpuCoolerAnimationActivity;
import com.zenrivik.cleanupmaster.cpucooler.CpuFanAnimation;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GameBoostMessage;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GamebossterActivity;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;
import com.zenrivik.cleanupmaster.shortcuts.OneTapBoost;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone Boost, CPU Cooler, the result screen, One Tap Boost and the Game Booster. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    private Application app;
    /**
     * Its shadow records the last package passed to killBackgroundProcesses, read back through
     * getBackgroundPackage.
     */
    private ActivityManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The host reports 4 GB of RAM, 3 GB in use.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes, and 1L << 30 of it is free, so 75 % is in use; the
        // boost saves this as RAMATPAUSE "75".
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memoryInfo);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static state survives between tests in one run, so values left by earlier scans and
        // screens are cleared here.
        App.currentUser = null;
        BaseActivity.displaymetrics = null;
        GlobalData.processDataList.clear();
        GlobalData.cacheContainingApps.clear();
        GlobalData.cacheCheckedAboveMarshmallow = false;
    }

    static void install(String pkg, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The source paths are never created on disk; only the package manager's records are
        // needed.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A launcher package also gets an activity with a MAIN/LAUNCHER filter, so a launch intent
        // can be resolved for it, as the game launch requires.
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    static void idle(long ms) {
        // Moves the main-looper clock forward by ms and runs each task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent next() {
        // Each call removes one intent from the application's queue of started activities and
        // returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        // Reads back what the screens stored through the same SharedPrefUtil.
        return new SharedPrefUtil(app).getString(key);
    }

    @Test
    public void phoneBoostKillsAppsAndEndsInResultThenSkipsWhenBoostedRecently() throws Exception {
        install("com.example.chat", false);
        Robolectric.buildActivity(BoostAnimationScreen.class, new Intent(app, BoostAnimationScreen.class)).setup();
        // Ten seconds cover the whole scan before the animation screen is started.
        idle(10000);
        Intent anim = next();
        assertEquals(JunkDeleteAnimationScreen.class.getName(), anim.getComponent().getClassName());
        assertEquals("BOOST", anim.getStringExtra("TYPE"));
        // The only installed app is the one the boost kills.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        assertTrue(pref(SharedPrefUtil.LASTBOOSTTIME) != null && pref("RAMATPAUSE").equals("75"));

        Robolectric.buildActivity(JunkDeleteAnimationScreen.class, anim).setup();
        // A little over three seconds lets the clean animation finish and start the result screen.
        idle(3100);
        Intent result = next();
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        CpuCoolerResultActivity screen = Robolectric.buildActivity(CpuCoolerResultActivity.class, result).setup().get();
        assertEquals("Phone Boosted Successfully", text(screen, R.id.tv_resultmessage));
        // The freed-memory text computed by the boost passes unchanged into the result.
        assertEquals(anim.getStringExtra("DATA"), text(screen, R.id.tv_resultdata));

        // Within GlobalData.boostPause nothing is scanned: the result screen says so at once.
        Robolectric.buildActivity(BoostAnimationScreen.class, new Intent(app, BoostAnimationScreen.class)).setup();
        // The second run falls within the boost pause, so the result carries the plain "Phone
        // Boosted" text and no size.
        idle(10000);
        result = next();
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Phone Boosted", result.getStringExtra("DATA"));
    }

    @Test
    public void phoneBoostAbortAsksFirstAndStopsTheScan() {
        // As the result screen's boost card starts it.
        BoostAnimationScreen screen = Robolectric.buildActivity(BoostAnimationScreen.class,
                new Intent(app, BoostAnimationScreen.class).putExtra("NOTI_RESULT_BACK", true)).setup().get();
        screen.findViewById(R.id.iv_back_boost).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.phone_boost_small), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel only closes the dialog: the scan screen stays and starts nothing.
        assertTrue(!screen.isFinishing() && next() == null);

        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_countinue).performClick();
        assertTrue(screen.isFinishing());
        // Continue leaves for HomeActivity.
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        idle(10000);
        // The stopped scan starts nothing later, even ten seconds on.
        assertNull(next());
    }

    @Test
    public void boostListKillsTheCheckedApps() {
        // What BoostAnimationScreen's scan leaves up to Android M.
        for (String name : new String[]{"com.example.chat", "com.example.mail"}) {
            ProcessWrapper process = new ProcessWrapper();
            process.appname = name;
            process.name = name;
            // Both names are 16 characters long, so each process counts as 16 << 20 bytes, 16 MB.
            process.size = name.length() << 20;
            process.ischecked = true;
            GlobalData.processDataList.add(process);
        }
        BoostListActivity screen = Robolectric.buildActivity(BoostListActivity.class, new Intent(app, BoostListActivity.class)
                .putExtra("REDIRECTNOTI", true).putExtra("NOTI_RESULT_BACK", true)).setup().get();
        ListView list = screen.findViewById(R.id.lv_boost);
        // Clicking row 1 unchecks mail, which leaves only chat checked.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        screen.findViewById(R.id.btn_boost).performClick();
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        Intent anim = next();
        assertEquals(JunkDeleteAnimationScreen.class.getName(), anim.getComponent().getClassName());
        // Only chat's 16 MB is reported as freed.
        assertEquals(Util.convertBytes(16L << 20), anim.getStringExtra("DATA"));
        assertTrue(pref(SharedPrefUtil.LASTBOOSTTIME) != null);
    }

    @Test
    public void cpuCoolerCoolsDownThenShowsResultDirectlyWhenCooledRecently() throws Exception {
        install("com.example.chat", false);
        // EXTRA_TEMPERATURE is in tenths of a degree, so 365 is 36.5 °C; after cooling the saved
        // text reads 36°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        Robolectric.buildActivity(CpuCoolerAnimationActivity.class, new Intent(app, CpuCoolerAnimationActivity.class)).setup();
        // Eleven seconds cover the cooler's scan animation.
        idle(11000);
        Intent list = next();
        assertEquals(CpuCoolerActivity.class.getName(), list.getComponent().getClassName());
        CpuCoolerActivity cooler = Robolectric.buildActivity(CpuCoolerActivity.class, list).setup().get();
        // The header counts the one running app as heating.
        assertEquals(app.getString(R.string.heating_apps, 1), text(cooler, R.id.tv_cooler_header));
        cooler.findViewById(R.id.btn_cool_down).performClick();
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        assertEquals("36\u00B0C", pref("AFTERCOOLTEMP"));
        Intent result = next();
        assertEquals("COOLER", result.getStringExtra("TYPE"));
        CpuCoolerResultActivity screen = Robolectric.buildActivity(CpuCoolerResultActivity.class, result).setup().get();
        // The result screen's timer is cancelled so it runs nothing while the asserts read the
        // screen.
        screen.timer.cancel();
        assertEquals("36", text(screen, R.id.cpucollerfirst_temp));
        assertEquals(app.getString(R.string.normaltemp), text(screen, R.id.tv_resultmessage));

        Robolectric.buildActivity(CpuCoolerAnimationActivity.class, new Intent(app, CpuCoolerAnimationActivity.class)).setup();
        // Cooled moments ago, the second run goes straight to the result with type COOLER.
        idle(11000);
        result = next();
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("COOLER", result.getStringExtra("TYPE"));
    }

    @Test
    public void resultScreenShowsEachTypeAndItsModuleCardsOpenTheFeatures() {
        // The columns are TYPE extra, DATA extra, expected message, module card id and the
        // activity that card opens; null marks a card that must stay hidden.
        Object[][] cases = {
                {"JUNK", "8 KB", "Junk Cleaned Successfully", R.id.ad_layoutgame, GamebossterActivity.class},
                {"JUNK_ALLREADY", "Junk Cleaned", "Junk already Cleaned", R.id.ad_layoutdup, DuplicacyMidSettings.class},
                {"BOOST", "300 MB", "Phone Boosted Successfully", R.id.ad_layoutaddiction, AppUsageActivity.class},
                {"SOCIAL", "5 MB", "Space Recovered", R.id.ad_layoutcooler, CpuCoolerAnimationActivity.class},
                {"DUPLICATE", "2 MB", "Space Recovered", R.id.ad_layoutboost, BoostAnimationScreen.class},
                {"NOTIFICATION", "3", "Notification(s) Cleaned Successfully", R.id.ad_layoutsocial, SocialAnimationActivity.class},
                {"Recovered", "1 MB", "Space Recovered", R.id.ad_securebrowser, null},
        };
        for (Object[] c : cases) {
            CpuCoolerResultActivity screen = Robolectric.buildActivity(CpuCoolerResultActivity.class,
                    new Intent(app, CpuCoolerResultActivity.class).putExtra("TYPE", (String) c[0]).putExtra("DATA", (String) c[1])).setup().get();
            // A second and a half lets the check-mark animation show.
            idle(1500);
            // The type is the failure message, so a failing case names itself.
            assertEquals(c[0].toString(), c[2], text(screen, R.id.tv_resultmessage));
            assertEquals(c[1], text(screen, R.id.tv_resultdata));
            assertTrue(screen.findViewById(R.id.ok_icon_junkanim).isShown());
            if (c[4] == null) {
                assertTrue(!screen.findViewById((Integer) c[3]).isShown());
                continue;
            }
            screen.findViewById((Integer) c[3]).performClick();
            assertEquals(((Class<?>) c[4]).getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void oneTapBoostBoostsOnceThenSaysJustBoosted() throws Exception {
        install("com.example.chat", false);
        Intent shortcut = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT).setClass(app, OneTapBoost.class);
        Robolectric.buildActivity(OneTapBoost.class, shortcut).setup();
        // Just over five seconds lets the shortcut finish its boost and start the result.
        idle(5100);
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        Intent result = next();
        assertEquals("BOOST", result.getStringExtra("TYPE"));
        CpuCoolerResultActivity screen = Robolectric.buildActivity(CpuCoolerResultActivity.class, result).setup().get();
        assertEquals("Phone Boosted Successfully", text(screen, R.id.tv_resultmessage));

        // Kept so the second tap can be shown to leave the last boost time unchanged.
        String lastBoost = pref(SharedPrefUtil.LASTBOOSTTIME);
        OneTapBoost again = Robolectric.buildActivity(OneTapBoost.class, shortcut).setup().get();
        idle(5100);
        assertTrue(again.isFinishing());
        // A second tap right after the first only shows a toast and closes; it neither boosts nor
        // starts anything.
        assertEquals("Just boosted! Your device is in good health", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertEquals(lastBoost, pref(SharedPrefUtil.LASTBOOSTTIME));
    }

    @Test
    public void gameBoosterStopsOtherAppsAndLaunchesTheGame() throws Exception {
        install("com.example.race", true);
        install("com.example.chat", false);
        GamebossterActivity games = Robolectric.buildActivity(GamebossterActivity.class, new Intent(app, GamebossterActivity.class)).setup().get();
        ListView list = games.findViewById(R.id.lv_games);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the games in the list is not fixed, so the race's row is looked up first.
        int race = games.games.get(0).name.equals("com.example.race") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(race, null, list), race, race);
        // Picking the game kills the other app, chat.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        Intent message = next();
        // The message screen receives the game to launch in its PKG extra.
        assertEquals("com.example.race", message.getStringExtra("PKG"));

        Robolectric.buildActivity(GameBoostMessage.class, message).setup();
        idle(4700);
        // After about 4.7 seconds the race's own launch activity is started.
        assertEquals("com.example.race", next().getComponent().getPackageName());
        assertEquals("Game boosted successfully. Launching...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTapBoostWaitsForTheKillAndKillsByPackageWhenNoProcessIsListed() throws Exception {
        install("com.example.chat", false);
        // No process listed: getRunningAppProcesses gives null.
        shadowOf(am).setProcesses(new ArrayList<>());
        List<Runnable> kill = new ArrayList<>();
        // The kill work is held, which shows that the result is started only after the kill has
        // run.
        ShadowPausedAsyncTask.overrideExecutor(kill::add);
        Intent shortcut = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT).setClass(app, OneTapBoost.class);
        Robolectric.buildActivity(OneTapBoost.class, shortcut).setup();
        idle(5100);
        // Nothing is started while the kill is pending.
        assertNull(next());
        kill.get(0).run();
        // 200 ms lets the result posted after the kill reach the main looper.
        idle(200);
        // With no process listed, the package itself is killed.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        assertEquals("BOOST", next().getStringExtra("TYPE"));
    }

    @Test
    public void screensLeftEarlyOpenNothingAndStopSampling() throws Exception {
        install("com.example.race", true);
        ActivityController<GameBoostMessage> game = Robolectric.buildActivity(GameBoostMessage.class,
                new Intent(app, GameBoostMessage.class).putExtra("PKG", "com.example.race")).setup();
        ActivityController<CpuFanAnimation> fan = Robolectric.buildActivity(CpuFanAnimation.class, new Intent(app, CpuFanAnimation.class)).setup();
        // Both screens are left one second in, before their timed steps finish.
        idle(1000);
        game.get().onBackPressed();
        game.pause().stop().destroy();
        fan.get().onBackPressed();
        fan.pause().stop().destroy();
        // Eleven seconds pass every delay either screen had pending, and still nothing is started.
        idle(11000);
        assertNull(next());

        ActivityController<CpuCoolerResultActivity> result = Robolectric.buildActivity(CpuCoolerResultActivity.class, new Intent(app, CpuCoolerResultActivity.class)
                .putExtra("TYPE", "COOLER").putExtra("DATA", app.getString(R.string.normaltemp))).setup();
        result.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which proves
        // that destroying the result screen cancelled its timer.
        assertThrows(IllegalStateException.class, () -> result.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
