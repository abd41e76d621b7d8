/*
 * Robolectric tests of the charger lock-screen overlay and the junk-notification cleaner. setUp
 * installs two labelled launcher apps, sends a sticky battery broadcast at 45% on charge and
 * creates an NLService. post adds another app's notification to the listener's active list and
 * calls onNotificationPosted by hand. The listener is expected to save other apps' clearable
 * notifications under "notification_list" and their tap targets in NLService.pendingintentList,
 * post 77 on EventBus, and keep ongoing notification 808 titled with the count. The overlay, the
 * cleaner screen and that notification are checked against this shared state. Activities opened
 * through open are destroyed in tearDown, and the choreographer stays paused, so frames run only
 * as frames moves the clock.
 */
package com.zenrivik.cleanupmaster;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.notificationcleaner.NLService;
import com.zenrivik.cleanupmaster.notificationcleaner.NotifcationWrapper;
import com.zenrivik.cleanupmaster.notificationcleaner.NotificationCleanerActivity;
import com.zenrivik.cleanupmaster.notificationcleaner.SettingOverlayScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen overlay and the junk-notification cleaner (issue 8): notifications posted by other apps reach
 * NLService through Robolectric's listener shadow; connecting the charger shows the overlay. The unlock slider is never
 * swiped here: it ends the process (System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    private Application app;
    private NLService listener;
    /**
     * Last notification id. post pre-increments it, so every notification and its PendingIntent
     * request code differ.
     */
    private int ids;
    /**
     * Controllers of activities a test opened, destroyed in tearDown so none outlives the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Records EventBus posts, as the screens that reload on 77 do. */
    public static class Events {
        /**
         * EventBus finds onEvent by name and needs it public; each posted Integer is appended in
         * order.
         */
        public final List<Integer> keys = new ArrayList<>();

        public void onEvent(Integer key) {
            keys.add(key);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frames only as the clock is moved: the overlay's charging animation repeats for ever.
        ShadowChoreographer.setPaused(true);
        // The static pending-intent list and the isInFront flag outlive a test in the sandbox, so
        // they are reset.
        NLService.pendingintentList.clear();
        LockOverlayActivity.isInFront = false;
        BaseActivity.displaymetrics = null;
        installApp(CHAT, "Chat");
        installApp(MAIL, "Mail");
        // plugged 1 is AC power; the overlay shows this level as Charging 45%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("plugged", 1));
        listener = Robolectric.buildService(NLService.class).create().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // onDestroy is called directly because the service's controller was not kept.
        listener.onDestroy();
        // The pause is global to the Choreographer shadow, so it is undone for later test classes.
        ShadowChoreographer.setPaused(false);
    }

    private void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A MAIN/LAUNCHER activity gives the package a launcher entry, as a user-installed app
        // has.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Another app posts a notification; its tap target is that app's Read screen. */
    private PendingIntent post(String pkg, String text, boolean ongoing) {
        // Both the request code and the extra take the new id. PendingIntents match by intent and
        // request code, not by extras, so distinct codes keep each target separate. FLAG_IMMUTABLE
        // is required on recent API levels.
        PendingIntent target = PendingIntent.getActivity(app, ++ids,
                new Intent().setClassName(pkg, pkg + ".Read").putExtra("id", ids), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(pkg)
                .setContentText(text).setSmallIcon(R.drawable.splash_logo).setContentIntent(target).setOngoing(ongoing).build();
        // The shadow only records the notification, so the newest one, taken as the last in the
        // active array, is handed to onNotificationPosted.
        shadowOf(listener).addActiveNotification(pkg, ids, notification);
        StatusBarNotification[] active = listener.getActiveNotifications();
        listener.onNotificationPosted(active[active.length - 1]);
        // Runs the work the listener posted to the main looper.
        idle();
        return target;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<NotifcationWrapper> saved() throws Exception {
        // Reads the list persisted under notification_list, or an empty list when nothing is
        // saved.
        return GlobalData.isObjExist(app, "notification_list")
                ? (ArrayList<NotifcationWrapper>) GlobalData.getObj(app, "notification_list") : new ArrayList<>();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen draw frame by frame for a while (animations, layout). */
    private static void frames(int ms) {
        // Steps of 16 ms, about one frame at 60 Hz, so the paused choreographer runs one frame per
        // step; 100 ms gives 7 steps.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create through resume, and frames then lets layout and animations settle
        // before the test reads views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        frames(100);
        return controller.get();
    }

    private LockOverlayActivity chargerConnected() {
        // A plain broadcast, delivered by idle. The overlay must be started with
        // FLAG_ACTIVITY_NEW_TASK, which any start from outside an activity needs.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockOverlayActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return open(LockOverlayActivity.class, started);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, so it works before the list has laid out any
        // children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String ongoingTitle() {
        // Notification 808 is the ongoing count notification; null means it is not shown.
        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(808);
        if (ongoing == null) {
            return null;
        }
        // Its layout is RemoteViews, so it is applied into a throwaway parent to read the title
        // text.
        View shown = ongoing.contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.tvtitle)).getText().toString();
    }

    @Test
    public void listenerSavesOtherAppsClearableNotificationsAndPosts77() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Three posts: a clearable chat message, an ongoing one and one from this app; only
            // the first may be saved.
            PendingIntent target = post(CHAT, "Hi there", false);
            post(CHAT, "Uploading", true);
            post(app.getPackageName(), "own", false);

            ArrayList<NotifcationWrapper> saved = saved();
            assertEquals(1, saved.size());
            assertEquals(CHAT, saved.get(0).pkg);
            assertEquals("Chat", saved.get(0).appname);
            assertEquals("Hi there", saved.get(0).text);
            assertTrue(saved.get(0).postTime > 0);
            // The saved tap target is the exact PendingIntent the chat notification carried.
            assertEquals(target, NLService.pendingintentList.get(0));
            assertEquals(1, events.keys.size());
            // One 77 for the one saved notification.
            assertEquals(77, (int) events.keys.get(0));
            // The saved one leaves the status bar, where 808 counts it; the ongoing and the app's own stay.
            assertEquals(2, listener.getActiveNotifications().length);
            assertEquals("1 Junk Notification", ongoingTitle());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void chargerShowsOverlayWithClockDateChargingAndNotifications() throws Exception {
        post(CHAT, "Hi there", false);
        LockOverlayActivity overlay = chargerConnected();
        assertTrue(LockOverlayActivity.isInFront);

        // Time as two-digit hours and minutes; date as weekday, month, day and four-digit year.
        assertTrue(((TextView) overlay.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) overlay.findViewById(R.id.tv_date)).getText().toString().matches("\\w+, \\w+ \\d{1,2}, \\d{4}"));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.relative_battery_charging).getVisibility());
        assertEquals("Charging 45%", ((TextView) overlay.findViewById(R.id.tv_charging_level)).getText().toString());
        assertTrue(((TextView) overlay.findViewById(R.id.tv_estimate_time)).getText().toString().startsWith("Usage Time : "));
        ListView list = overlay.findViewById(R.id.listnotification);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chat", rowText(list, 0, R.id.tvapp));
        assertEquals("Hi there", rowText(list, 0, R.id.tvappmsg));

        // A notification arriving while the overlay is shown is listed too.
        post(MAIL, "New mail", false);
        // getChildCount counts laid-out rows, so frames must run before the new row appears.
        frames(100);
        assertEquals(2, list.getChildCount());
        assertEquals("New mail", ((TextView) list.getChildAt(1).findViewById(R.id.tvappmsg)).getText().toString());

        // Listener access is off: the hint opens the system page, then the hint screen over it.
        overlay.findViewById(R.id.notification_hiddenlayout).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // The hint screen starts after a delay, so the clock is moved 2 s before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent hint = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingOverlayScreen.class.getName(), hint.getComponent().getClassName());
        SettingOverlayScreen hintScreen = open(SettingOverlayScreen.class, hint);
        assertEquals("To clean Junk Notifications, please enable CleanUp Master.",
                ((TextView) hintScreen.findViewById(R.id.tv_perm_text)).getText().toString());
        // Tapping anywhere on the hint's root closes it.
        hintScreen.findViewById(R.id.setting_overlay_root).performClick();
        assertTrue(hintScreen.isFinishing());
    }

    @Test
    public void chargingAnimationStopsWithTheOverlay() {
        LockOverlayActivity overlay = chargerConnected();
        // A second update while charging, then the overlay goes: no animator moves the bar after it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90).putExtra("plugged", 1));
        frames(100);
        ProgressBar progress = overlay.findViewById(R.id.battery_progress);
        // Removed from opened so tearDown does not destroy it twice. The bar's progress is read
        // right after destroy and must not move during the next 500 ms of frames.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        int shown = progress.getProgress();
        frames(500);
        assertEquals(shown, progress.getProgress());
    }

    @Test
    public void overlayTapOpensTargetSwipeDismissesAndOngoingNotificationCounts() throws Exception {
        post(CHAT, "Hi there", false);
        post(MAIL, "New mail", false);
        post(CHAT, "Lunch?", false);
        LockOverlayActivity overlay = chargerConnected();
        ListView list = overlay.findViewById(R.id.listnotification);

        // Tapping row 0 opens the chat's Read screen and drops that notification from the saved
        // list, 3 to 2, and from 808's title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        frames(100);
        // In this test, the local Intent named opened hides the field of the same name.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CHAT + ".Read", opened.getComponent().getClassName());
        assertEquals(2, saved().size());
        assertEquals("2 Junk Notifications", ongoingTitle());
        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(808);
        // 808 is ongoing, so the user cannot swipe it away, and its tap opens the cleaner.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(NotificationCleanerActivity.class.getName(),
                shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // The next tap opens the row's own target, not the one removed before.
        list.performItemClick(list.getChildAt(0), 0, 0);
        frames(100);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIL + ".Read", opened.getComponent().getClassName());

        View row = list.getChildAt(0);
        // The middle of the first row, in list coordinates, where the swipe runs.
        int y = row.getTop() + row.getHeight() / 2;
        int width = list.getWidth();
        swipe(list, y, width);
        // After the swipe has settled, the list, the saved list and 808 are all empty.
        frames(500);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(saved().isEmpty());
        assertNull(ongoingTitle());
    }

    private static void swipe(View view, int y, int width) {
        // Down at x 10, then moves to 40% and 90% of the width, then up, 50 ms apart: a rightward
        // drag across most of the row.
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, t += 50, MotionEvent.ACTION_MOVE, width * 0.4f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, t += 50, MotionEvent.ACTION_MOVE, width * 0.9f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, width * 0.9f, y, 0));
    }

    @Test
    public void cleanerListsOpensAndClearsSavedNotifications() throws Exception {
        post(CHAT, "Hi there", false);
        PendingIntent mailTarget = post(MAIL, "New mail", false);
        post(CHAT, "Lunch?", false);
        // All three were saved and so taken off the status bar.
        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals("3 Junk Notifications", ongoingTitle());
        NotificationCleanerActivity cleaner = open(NotificationCleanerActivity.class, new Intent(app, NotificationCleanerActivity.class));
        ListView list = cleaner.findViewById(R.id.list_junk_notifications);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Chat", rowText(list, 0, R.id.tvapp));
        // The permission prompt shows because listener access is off in these tests.
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.notification_permission_layout).getVisibility());

        // Position 1 is the mail notification; the click needs no view.
        list.performItemClick(null, 1, 1);
        idle();
        // The started component is the mail target's, and that row leaves the list, the saved list
        // and 808's count.
        assertEquals(shadowOf(mailTarget).getSavedIntent().getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, saved().size());
        assertEquals("2 Junk Notifications", ongoingTitle());

        // Cleaning drops 808, empties the list, deletes the saved object, and shows the empty view
        // and a toast.
        cleaner.findViewById(R.id.btn_clean_notifications).performClick();
        assertNull(ongoingTitle());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(GlobalData.isObjExist(app, "notification_list"));
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.tv_no_notifications).getVisibility());
        assertEquals("Junk notifications cleaned.", ShadowToast.getTextOfLatestToast());
    }
}
