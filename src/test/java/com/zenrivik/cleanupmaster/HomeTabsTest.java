/*
 * Robolectric tests of the actions reachable from HomeActivity: drawer entries, toolbar buttons,
 * the bottom tabs and their tiles, the private browser, the bounce scroll view and the back
 * button. setUp clears static fields that would otherwise survive from an earlier test, saves a
 * user who has already been offered the trial, builds HomeActivity and runs the main looper for a
 * second so that posted work and entry animations finish. Most tests click a view, catch the
 * started intent with opened, and check its target, action or data. assertOpens also asks the
 * package manager to resolve the intent.
 */
package com.zenrivik.cleanupmaster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galravia.bla.llib.UMLBuilder;
import com.galravia.bla.llib.UMLGs;
import com.galravia.bla.llib.UMLMigrationActivity;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.BounceScrollView;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.datausage.DataUsageActivity;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.fragments.AppUsageFragment;
import com.zenrivik.cleanupmaster.fragments.BottomTabFragment;
import com.zenrivik.cleanupmaster.fragments.FreeUpSpaceFragment;
import com.zenrivik.cleanupmaster.fragments.HomeFragment;
import com.zenrivik.cleanupmaster.fragments.ToolBoxFragment;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GamebossterActivity;
import com.zenrivik.cleanupmaster.notificationcleaner.NotificationCleanerActivity;
import com.zenrivik.cleanupmaster.pro.SubscriptionActivity;
import com.zenrivik.cleanupmaster.shortcuts.OneTapBoost;
import com.zenrivik.cleanupmaster.toolbox_module.PrivateBrowser;
import com.zenrivik.cleanupmaster.toolbox_module.SpaceManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.ads.AdGate;
import app.ads.AdXItem;

import static com.zenrivik.cleanupmaster.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the jobs reached from the Home screen (drawer, toolbar, tabs, private browser, back). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Prefix of a store page; an app's page is this string followed by its package name.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=";
    private Context context;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Static fields outlive an activity, so the user, display metrics, title view, tab view
        // and promoted item are all cleared to keep one test's objects from leaking into the next.
        App.currentUser = null;
        BaseActivity.displaymetrics = null;
        HomeActivity.title = null;
        BottomTabFragment.view = null;
        AdGate.setInstance(null);
        HomeTest.reportDevice(context);
        // As after the splash of a later start: installed now, trial already offered.
        App.getCurrentUser().setInstallTime(System.currentTimeMillis());
        App.getCurrentUser().setTrialShowed(true);
        App.getCurrentUser().save();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of looper time lets delayed tasks and the tile animations run before the test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idling after the click lets the work it posts, such as tab switches and animations,
        // finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the view and returns the intent it starts. */
    private Intent opened(int id) throws InterruptedException {
        home.findViewById(id).performClick();
        Intent[] next = new Intent[1];
        // An activity can be started through the activity or through the application context, so
        // both queues are checked; the array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent opens the given screen, which the manifest declares. */
    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null when no declared activity matches, so a class that exists
        // but is not declared fails here.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
    }

    private Fragment tab(int id, String title) {
        click(id);
        assertEquals(title, HomeActivity.title.getText().toString());
        // The fragment the tab placed in the frame_tab container.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_tab);
    }

    /** The entry animation has brought each tile on screen. */
    private void assertTilesShown(int... ids) {
        for (int id : ids) {
            View tile = home.findViewById(id);
            assertTrue(tile.isShown());
            // A translation of 0 means the slide-in has ended at the tile's laid-out position.
            assertEquals(0f, tile.getTranslationX(), 0);
        }
    }

    @Test
    public void drawerAddsEachShortcutOnce() throws Exception {
        click(R.id.nav_privatebrowser);
        assertEquals(home.getString(R.string.shortcut_successfully_created), ShadowToast.getTextOfLatestToast());
        click(R.id.nav_onetabboost);
        // A second tap on the same entry is refused with the "already created" toast.
        click(R.id.nav_privatebrowser);
        assertEquals(home.getString(R.string.shortcut_already_created), ShadowToast.getTextOfLatestToast());
        Map<String, String> targets = new HashMap<>();
        for (ShortcutInfo info : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            targets.put(info.getId(), info.getIntent().getComponent().getClassName());
        }
        // Exactly two dynamic shortcuts, one opening each screen, are expected.
        assertEquals(2, targets.size());
        assertEquals(PrivateBrowser.class.getName(), targets.get("idBrowser"));
        assertEquals(OneTapBoost.class.getName(), targets.get("idBoost"));
        Intent browser = home.createPrivateBrowserIntent();
        // The browser shortcut must carry exactly these three flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, browser.getFlags());
        assertOpens(PrivateBrowser.class, browser);
        assertOpens(OneTapBoost.class, home.createOneTapBoostIntent());
    }

    @Test
    public void notificationSwitchesExpandInTheOpenDrawerAndPersist() throws Exception {
        // Opened without animation and idled, so the drawer has settled before the listener is
        // added.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Records the latest state change; a closing slide would move it away from STATE_IDLE.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        home.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        click(R.id.nav_notification);
        // The drawer stays open (no closing slide starts) so the switches can be used.
        assertEquals(DrawerLayout.STATE_IDLE, drawerState[0]);
        assertEquals(View.VISIBLE, home.findViewById(R.id.expendable_layout_rl).getVisibility());
        int[] switches = {R.id.noti_child_switch1, R.id.noti_child_switch2, R.id.noti_child_switch3, R.id.noti_child_switch4};
        for (int id : switches) {
            // Every switch starts checked in a fresh app with nothing saved.
            assertTrue(((SwitchCompat) home.findViewById(id)).isChecked());
        }
        click(R.id.noti_child_switch1);
        click(R.id.noti_child_switch4);
        SharedPrefUtil prefs = new SharedPrefUtil(context);
        // The saved toggles show switch 1 mapped to NOTI_JUNK and switch 4 to NOTI_SPACE, with
        // NOTI_BOOST left on.
        assertFalse(prefs.getBooleanToggle("NOTI_JUNK"));
        assertTrue(prefs.getBooleanToggle("NOTI_BOOST"));
        assertFalse(prefs.getBooleanToggle("NOTI_SPACE"));
        // A new HomeActivity reads the stored toggles back into its switches.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.noti_child_switch1)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.noti_child_switch3)).isChecked());
    }

    @Test
    public void drawerShareFeedbackRateAboutAndPromotedApps() throws Exception {
        Intent share = opened(R.id.share_link);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PLAY + context.getPackageName()));
        Intent mail = opened(R.id.nav_feedback);
        // The feedback intent wraps a mail intent in EXTRA_INTENT, as a chooser does, and its
        // first recipient is the app's own address.
        assertEquals(AppUtils.ourEmail, mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent rate = opened(R.id.nav_rate);
        assertEquals(PLAY + context.getPackageName(), rate.getDataString());
        // Dropping the cached user means the rated flag checked next must come from what was
        // saved.
        App.currentUser = null;
        assertTrue(App.getCurrentUser().isAlreadyRate());
        assertOpens(AboutusActivity.class, opened(R.id.nav_aboutus));
        // The battery app is not installed, so its entry opens the store page.
        assertEquals(PLAY + AdHelper.alarmApp, opened(R.id.nav_battery_link).getDataString());
        // An installed promoted app is launched instead of its store page.
        ComponentName game = new ComponentName(AdHelper.gameApp, "Main");
        // Registering an activity with a MAIN/LAUNCHER filter gives the package a launch intent,
        // so the drawer starts the app directly.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertEquals(game, opened(R.id.nav_gameBoosterLink).getComponent());
    }

    @Test
    public void aboutOpensItsLinksAndCloses() {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class, new Intent(home, AboutusActivity.class)).setup().get();
        about.findViewById(R.id.lay_website).performClick();
        assertEquals(AppUtils.ourSiteUrl, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.lay_privacy).performClick();
        assertEquals(AppUtils.privacyPolicyUrl, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.lay_terms).performClick();
        assertEquals(AppUtils.ourTermsSite, shadowOf(about).getNextStartedActivity().getDataString());
        // The toolbar's up button finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void toolbarPrizeProAndTemperature() throws Exception {
        // The ad SDK's context, as App.initUmlSdk would set it (its domain stays encoded here).
        UMLGs.init(UMLBuilder.create_uml(context).build());
        AdXItem item = new AdXItem();
        item.name = "Promo app";
        item.pack = "com.example.promo";
        item.adXColor = "#3366CC";
        // The promoted item the prize button advertises; setUp clears it again for the next test.
        AdGate.setInstance(item);
        Intent prize = opened(R.id.prize);
        assertOpens(UMLMigrationActivity.class, prize);
        UMLMigrationActivity promo = Robolectric.buildActivity(UMLMigrationActivity.class, prize).setup().get();
        assertEquals("Promo app", ((TextView) promo.findViewById(R.id.title_app_migration_uml)).getText().toString());
        // On a Russian phone the promo shows the item's Russian name.
        item.nameRu = "Промо";
        // The default locale is global to the JVM, so it is restored in finally even if setup
        // throws.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru", "RU"));
            // A new activity is built because the name is expected to be chosen when the screen is
            // set up.
            promo = Robolectric.buildActivity(UMLMigrationActivity.class, prize).setup().get();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Промо", ((TextView) promo.findViewById(R.id.title_app_migration_uml)).getText().toString());
        assertOpens(SubscriptionActivity.class, opened(R.id.pro));
        // The temperature label also acts as a button that opens the game booster screen.
        assertOpens(GamebossterActivity.class, opened(R.id.tv_tempreture));
    }

    @Test
    public void securityTabShowsItsTilesAndOpensTheirScreens() throws Exception {
        assertTrue(tab(R.id.linear_security, "Security") instanceof AppUsageFragment);
        // The temperature label is hidden on this tab; the Tools test sees it again once Home is
        // back.
        assertEquals(View.GONE, home.findViewById(R.id.tv_tempreture).getVisibility());
        assertTilesShown(R.id.privateBrowserLayout, R.id.socialCleaningLayout, R.id.notificationCenterLayout, R.id.llAlarmLink);
        assertOpens(PrivateBrowser.class, opened(R.id.privateBrowserImgView));
        assertOpens(SocialAnimationActivity.class, opened(R.id.socialCleaningImgView));
        // Opening the notification cleaner is expected to clear this flag.
        GlobalData.fromNotificationsetting = true;
        assertOpens(NotificationCleanerActivity.class, opened(R.id.notificationCenterImgView));
        assertFalse(GlobalData.fromNotificationsetting);
        // The game app is not installed here, so its tile opens the store page.
        assertEquals(PLAY + AdHelper.gameApp, opened(R.id.llGameBoosterLink).getDataString());
    }

    @Test
    public void moreSpaceTabShowsItsTilesAndOpensTheirScreens() throws Exception {
        assertTrue(tab(R.id.linear_freeup, "More Space") instanceof FreeUpSpaceFragment);
        assertTilesShown(R.id.junkCleanerLayout, R.id.spaceManagerLayout, R.id.similarPhotosLayout, R.id.appManagerLayout);
        // Never cleaned: a scan; cleaned a minute ago: the result screen.
        assertOpens(JunkScanActivity.class, opened(R.id.junkCleanerImgView));
        // The last clean time is stored as a string of epoch milliseconds, and 60 seconds ago
        // counts as recently cleaned.
        new SharedPrefUtil(context).saveString("junccleantime", "" + (System.currentTimeMillis() - 60 * 1000));
        Intent cleaned = opened(R.id.junkCleanerImgView);
        assertOpens(CpuCoolerResultActivity.class, cleaned);
        // The result screen is told the junk was already cleaned.
        assertEquals("JUNK_ALLREADY", cleaned.getStringExtra("TYPE"));
        assertOpens(SpaceManagerActivity.class, opened(R.id.spaceManagerImgView));
        assertOpens(DuplicacyMidSettings.class, opened(R.id.similarPhotosImgView));
        assertOpens(AppManagerScreen.class, opened(R.id.appManagerImgView));
    }

    @Test
    public void toolsTabShowsItsTilesAndOpensTheirScreensThenHomeComesBack() throws Exception {
        assertTrue(tab(R.id.linear_toolbox, "Tools") instanceof ToolBoxFragment);
        assertTilesShown(R.id.deviceDetailLayout, R.id.dataUsageLayout, R.id.gameBoosterLayout, R.id.llGameBoosterLink);
        // Device detail opens a system settings page rather than an app screen.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, opened(R.id.deviceDetailImgView).getAction());
        assertOpens(DataUsageActivity.class, opened(R.id.dataUsageImgView));
        assertOpens(GamebossterActivity.class, opened(R.id.gameBoosterImgView));
        assertEquals(PLAY + AdHelper.alarmApp, opened(R.id.llAlarmLink).getDataString());
        assertTrue(tab(R.id.linear_home, home.getString(R.string.app_name)) instanceof HomeFragment);
        // Coming back to Home shows the temperature label again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_tempreture).getVisibility());
    }

    @Test
    public void bounceScrollDragStartsWhereTheFingerIs() {
        // As on Data usage (Tools tab): 300 px of content in a 100 px scroll view.
        BounceScrollView scroll = new BounceScrollView(home, null);
        View content = new View(home);
        scroll.addView(content, new ViewGroup.LayoutParams(100, 300));
        // Called by hand because a view built in code is never inflated, so this hook would not
        // run otherwise.
        scroll.onFinishInflate();
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        // A short drag in the middle ends without a bounce; the next starts at the top edge.
        scroll.scrollTo(0, 50);
        // A 3 px upward drag, from y 100 to 97, at scroll 50, away from both edges.
        int[][] drags = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 97}, {MotionEvent.ACTION_UP, 97}};
        for (int[] event : drags) {
            scroll.onTouchEvent(MotionEvent.obtain(0, 0, event[0], 10, event[1], 0));
        }
        scroll.scrollTo(0, 0);
        // The new touch goes down at y 300 and moves 5 px down at the top edge. Measured from the
        // earlier drag's last y of 97, it would be a 208 px pull; the assertion expects the
        // content's top to stay at 0.
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 305, 0));
        assertEquals(0, content.getTop());
    }

    @Test
    public void privateBrowserKeepsNoCookiesCacheOrHistory() {
        ActivityController<PrivateBrowser> controller = Robolectric.buildActivity(PrivateBrowser.class, home.createPrivateBrowserIntent()).setup();
        PrivateBrowser browser = controller.get();
        // Cookie refusal and the no-cache mode are already in place once setup has run.
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.webView.getSettings().getCacheMode());
        ((EditText) browser.findViewById(R.id.et_url)).setText("example.com");
        browser.findViewById(R.id.btn_go).performClick();
        // Text typed without a scheme is loaded as an http address.
        assertEquals("http://example.com/", shadowOf(browser.webView).getLastLoadedUrl());
        // A cookie stored during the session must not survive the screen.
        CookieManager.getInstance().setCookie("http://example.com/", "id=1");
        controller.pause().stop().destroy();
        // Destroying the screen removes its cookies and clears the web view's history and cache.
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
        assertTrue(shadowOf(browser.webView).wasClearHistoryCalled());
        assertTrue(shadowOf(browser.webView).wasClearCacheCalled());
    }

    @Test
    public void doubleBackExits() throws Exception {
        home.onBackPressed();
        // The first press only shows a warning.
        assertEquals("Tap back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After three seconds the earlier press no longer counts, so the next press warns again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A second press inside the window finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
