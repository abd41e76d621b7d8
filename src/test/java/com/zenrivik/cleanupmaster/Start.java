/*
 * Walks the app from its launcher activity through as many as MAX_SCREENS screens in one JVM run.
 * First it sets the memory and storage figures a phone would report. Each pass builds the activity
 * from the current intent, lets it run until it starts another activity, then prints its visible
 * texts and saves a PNG of its decor view. The next started intent drives the next pass. The walk
 * ends when a screen cannot be built, when no activity starts within the wait, or after the eighth
 * screen. Native graphics mode and the 411x891dp xxhdpi qualifiers make the screenshots render at
 * phone size.
 */
package com.zenrivik.cleanupmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; CI does not run it): does what Android's launcher does. It starts the manifest's
 * MAIN/LAUNCHER activity, lets its timers and background work run, follows each activity it starts, and for each
 * prints the activity's class and the texts visible on screen and saves a screenshot under target/screens/.
 * Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    /**
     * The cap ends the walk even when screens keep starting one another in a cycle.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        deviceReports(context);
        // Resolves the manifest's MAIN/LAUNCHER activity; a null intent ends the loop before the
        // first screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 1; intent != null && i <= MAX_SCREENS; i++) {
            // asSubclass throws if the component is not an Activity; this line lies outside the
            // try, so such a failure fails the run.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity;
            try {
                // Throwable is caught so that a screen which cannot be built is printed with its
                // stack trace and ends the walk without failing the test.
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } catch (Throwable t) {
                System.out.println("== " + i + ". " + type.getName() + ": cannot be shown: " + t);
                t.printStackTrace(System.out);
                return;
            }
            // The wait runs before printing, so the texts and the screenshot show the screen after
            // its timers and background work have run.
            intent = runUntilNextActivity(activity);
            System.out.println("== " + i + ". " + type.getName());
            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            // Files are named "<step>-<SimpleName>.png", so they sort in visiting order.
            File png = new File(dir, i + "-" + type.getSimpleName() + ".png");
            screenshot(activity.getWindow().getDecorView(), png);
            System.out.println("   screenshot: " + png.getPath());
        }
    }

    /** What a phone reports about its memory and storage. */
    private static void deviceReports(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Total memory is 4 GiB, available is 3 << 29 = 1.5 GiB, and the low-memory threshold is
        // 256 MiB.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 3L << 29;
        memoryInfo.threshold = 1L << 28;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        long blockSize = 4096;
        for (File root : new File[]{android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.getDataDirectory(), android.os.Environment.getRootDirectory()}) {
            // 64 GiB total and 20 GiB free and available, counted in 4096-byte blocks: 16,777,216
            // and 5,242,880 blocks, both within int range. The same figures are registered for
            // external storage, data and the system root.
            ShadowStatFs.registerStats(root, (int) ((64L << 30) / blockSize), (int) ((20L << 30) / blockSize),
                    (int) ((20L << 30) / blockSize));
        }
    }

    /** Lets the main looper, timers and background threads run for up to 8 s; returns the next activity started. */
    private static Intent runUntilNextActivity(Activity activity) throws InterruptedException {
        // The 8 s deadline is real time. Each pass moves the looper's clock 100 ms and then sleeps
        // 50 ms, which gives background threads real time to finish.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // Activities started through the application context are recorded on the
                // application's shadow, not the activity's, so both are checked.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Intents without a component cannot be mapped to a class here. getNextStartedActivity
            // has already taken such an intent off the queue, so it is dropped and the wait goes
            // on.
            if (next != null && next.getComponent() != null) {
                // A further 500 ms lets the current screen settle before it is printed and
                // captured.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                return next;
            }
            Thread.sleep(50);
        }
        // Null means nothing started within 8 s, which ends the walk after this screen.
        return null;
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so texts print in layout order.
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(View view, File png) throws Exception {
        // 480x800 is used when the decor view has no size yet, because a bitmap needs positive
        // dimensions.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
