/*
 * Robolectric tests of the launch path from the launcher through Splash to Home, and of the RAM,
 * size and time helpers that path uses. Each test runs on the fake device that reportDevice
 * registers, and setUp clears the app's statics first. The arc, RAM and storage figures asserted
 * below therefore follow from reportDevice's numbers. Asynchronous work is driven by waitFor,
 * which moves the main looper's clock and also gives background threads real time until a
 * condition holds.
 */
package com.zenrivik.cleanupmaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.Util.RamCalculation;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.circleProgress.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the start from the launcher (Splash -> Home) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Statics outlive a test in the same Robolectric sandbox, so the user, display metrics and
        // Home title are cleared to make each test a first start.
        App.currentUser = null;
        BaseActivity.displaymetrics = null;
        HomeActivity.title = null;
        // Registered before any activity is built, so the screens read these figures instead of
        // the shadows' defaults.
        reportDevice(context);
    }

    /** The host's part: a phone with 4 GB RAM (1.5 GB free) and 64 GB storage (20 GB free). */
    static void reportDevice(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GB and 3L << 29 is 1.5 GB, so used RAM is 2.5 GB.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 3L << 29;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        for (File root : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(), Environment.getRootDirectory()}) {
            // 16 << 20 blocks at the shadow's 4 KB block size give 64 GB, and 5 << 20 free and
            // available blocks give 20 GB. All three roots get the same stats, so whichever one is
            // read reports these sizes.
            ShadowStatFs.registerStats(root, 16 << 20, 5 << 20, 5 << 20);
        }
    }

    /** Runs the main looper (and gives background threads time) until the condition holds or 10 s pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checked once before the loop, so a condition that already holds moves no clock.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            // Each round moves the looper's fake clock 100 ms so delayed posts fire, then sleeps
            // 20 ms of real time for background threads. The 500 rounds give about 10 s real and
            // 50 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        // Fails the test when the condition never held.
        assertTrue(met);
    }

    @Test
    public void launcherOpensSplashThenHomeWithArcsFromTheDevice() throws Exception {
        // Starting from the package's launch intent checks that the manifest makes SplashActivity
        // the launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(App.getCurrentUser().getInstallTime() > 0);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        ArcProgress storage = home.findViewById(R.id.arc_space);
        ArcProgress ram = home.findViewById(R.id.arc_ram);
        // Used storage of 44 of 64 GB is 68.75% and is shown as 69; used RAM of 2.5 of 4 GB is
        // 62.5% and is shown as 62.
        waitFor(() -> storage.getProgress() == 69 && ram.getProgress() == 62);
        assertEquals("44.00 GB / 64.00 GB", storage.bottomText);
        assertEquals("2.50 GB / 4.00 GB", ram.bottomText);
        assertEquals("45℃", ((TextView) home.findViewById(R.id.tv_tempreture)).getText().toString());
        assertEquals(home.getString(R.string.app_name), HomeActivity.title.getText().toString());
        // A first start also offers the trial once.
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("TrialActivity"));
    }

    @Test
    public void ramArcKeepsTheValueSavedAtBoostForFiveMinutes() {
        SharedPrefUtil prefs = new SharedPrefUtil(context);
        // RAMATPAUSE holds the value saved at a boost and RAMPAUSE its time. One minute ago is
        // inside the five-minute window, so the saved 30 comes back.
        prefs.saveString("RAMATPAUSE", "30");
        prefs.saveString("RAMPAUSE", "" + (System.currentTimeMillis() - 60 * 1000));
        // doInBackground is called directly, so the calculation runs on this thread with no
        // looper.
        assertEquals("30", new RamCalculation(context).doInBackground()[0]);
        // Six minutes ago is past the window, so the device figures come back: RAM at index 0 and
        // storage at index 1.
        prefs.saveString("RAMPAUSE", "" + (System.currentTimeMillis() - 6 * 60 * 1000));
        String[] results = new RamCalculation(context).doInBackground();
        assertEquals("62", results[0]);
        assertEquals("69", results[1]);
    }

    @Test
    public void sizeAndTimeRules() {
        // German formatting uses a comma as the decimal mark. The dotted results show the sizes do
        // not follow the default locale, and parseDouble would reject a comma.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("0 B", Util.convertBytes(0));
            // Values under 1024 stay in bytes; 1536 is 1.5 × 1024, hence 1.50 KB.
            assertEquals("1023 B", Util.convertBytes(1023));
            assertEquals("1.50 KB", Util.convertBytes(1536));
            assertEquals(1.5, Double.parseDouble(Util.convertBytes_only(1536)), 0);
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
        // The difference is absolute, so argument order does not matter.
        assertEquals(3000, Util.checkTimeDifference("1000", "4000"));
        assertEquals(3000, Util.checkTimeDifference("4000", "1000"));
        // A null or "-1" start gives fixed values of 90,000,000 and 900,000,000 ms, not a computed
        // difference.
        assertEquals(90000000L, Util.checkTimeDifference(null, "1000"));
        assertEquals(900000000L, Util.checkTimeDifference("-1", "1000"));
    }
}
