/*
 * Robolectric tests for the subscription paywalls, the three trial screens, the timed offer
 * screen, purchase results and the subscriber-only gates. Each test primes the static store lists
 * for SKU details and subscription purchases, opens real activities through Robolectric and drains
 * the main looper with idle(). It then checks shown texts, snackbars, toasts, stored preference
 * flags and which activities were started. setUp resets every piece of static state the tests
 * touch, so results do not carry over from one test to the next.
 */
package com.zenrivik.cleanupmaster.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.battery_module.BatteryHomeScreen;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.billing.BillingPresenter;
import com.zenrivik.cleanupmaster.duplicates.DuplicatesScreen;
import com.zenrivik.cleanupmaster.model.DuplicatesData;
import com.zenrivik.cleanupmaster.model.User;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywalls over the billing stand-in, the purchase result and the subscriber gates. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /** Records the events the app hands to Flurry. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * Static and so shared by all tests; setUp clears it so each test sees only its own events
         * in order.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event) {
            events.add(event);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs work scheduled on the Rx io scheduler at once on the calling thread, so store
        // queries finish before the assertions; tearDown undoes this with reset.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Drops the cached user so the next App.getCurrentUser() builds or reloads it instead of
        // reusing one from an earlier test.
        App.currentUser = null;
        // Seeds the static display metrics with the application's own before any activity is
        // built.
        BaseActivity.displaymetrics = app.getResources().getDisplayMetrics();
        // Both store lists are static, so SKUs and purchases added by one test must be cleared or
        // they would show prices and subscriber state in the next.
        BillingClient.SKU_DETAILS.clear();
        BillingClient.SUBS_PURCHASES.clear();
        ShadowFlurryAgent.events.clear();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 << 30 is 4 GiB of total memory and 3 << 29 is 1.5 GiB available.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        for (File root : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(), Environment.getRootDirectory()}) {
            // Each root gets 2^24 blocks in total, with 2^22 free and 2^22 available, so a quarter
            // of the space reads as free.
            ShadowStatFs.registerStats(root, 1 << 24, 1 << 22, 1 << 22);
        }
        // As SplashActivity does on a first start.
        User user = App.getCurrentUser();
        // A fresh install time, saved so that a reloaded user still sees it; this makes the first
        // HomeActivity open eligible for a trial screen but not yet for the offer.
        user.setInstallTime(System.currentTimeMillis());
        user.save();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Builds a subscription SKU from JSON with the price in micros and currency "usd"; for example
     * 4000000 micros shows as "4.00 USD/week" in the first test.
     */
    private static void sku(String id, long micros) throws Exception {
        BillingClient.SKU_DETAILS.add(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price_amount_micros\":"
                + micros + ",\"price_currency_code\":\"usd\"}"));
    }

    private static void idle() {
        // Runs everything posted to the main looper, which clicks and activity setup may leave
        // queued, such as snackbars and store callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The classes of the activities started since the last call. */
    private List<String> started() {
        // Drains the started-activity queue, so each call returns only activities started since
        // the previous call; every drained intent must name a component.
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the looper
        // is idled.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private Intent startedIntent() {
        // Takes only the next started intent and returns null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is currently shown in the activity.
        return view == null ? null : view.getText().toString();
    }

    private static boolean stored(String key) {
        // Absent keys read as false, so a flag that was never written counts as unset.
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(key, false);
    }

    @Test
    public void subscriptionPaywallShowsStorePricesAndBuyReportsError() throws Exception {
        BillingHelper.openSubscriptionActivity(app);
        SubscriptionActivity empty = open(SubscriptionActivity.class, startedIntent());
        // With no SKUs loaded, the price slot holds the "…" placeholder, the struck-out old price
        // is empty and an internet error snackbar shows.
        assertEquals("…", text(empty, R.id.tvPremium));
        assertEquals("", text(empty, R.id.tvOldPremium));
        assertEquals(empty.getString(R.string.error_internet), snackbar(empty));

        sku("subscribe_week", 4000000);
        sku("subscribe_month", 12000000);
        sku("subscribe_year", 52000000);
        BillingHelper.openSubscriptionActivity(app);
        SubscriptionActivity paywall = open(SubscriptionActivity.class, startedIntent());
        assertEquals("4.00 USD/week", text(paywall, R.id.tvStart));
        assertEquals("12.00 USD/month", text(paywall, R.id.tvBasic));
        // Per-week figures come from the plan price: 12.00 a month over 4 weeks gives 3.00, and
        // 52.00 a year over 52 weeks gives 1.00.
        assertEquals("3.00 USD/week", text(paywall, R.id.tvBasicPerWeek));
        assertEquals("52.00 USD/year", text(paywall, R.id.tvPremium));
        assertEquals("1.00 USD/week", text(paywall, R.id.tvPremiumPerWeek));
        paywall.findViewById(R.id.superShimmerLayout).performClick();
        idle();
        // Buying still reports the internet error, and its snackbar action closes the paywall
        // without making the user a subscriber.
        assertEquals(paywall.getString(R.string.error_internet), snackbar(paywall));
        paywall.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(paywall.isFinishing());
        assertFalse(BillingHelper.isSubscriber());
    }

    @Test
    public void purchaseResultSetsFlagAndClosesOnlyWhenPaid() {
        SubscriptionActivity paywall = open(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        // Neither a cancelled result nor purchase data that is not JSON closes the paywall or sets
        // any flag.
        paywall.onActivityResult(BillingPresenter.PAY_RESULT_REQUEST, Activity.RESULT_CANCELED, null);
        paywall.onActivityResult(BillingPresenter.PAY_RESULT_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertFalse(paywall.isFinishing());
        assertFalse(BillingHelper.isSubscriber());

        paywall.onActivityResult(BillingPresenter.PAY_RESULT_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"subscribe_year\"}"));
        assertTrue(paywall.isFinishing());
        // Only the flag for the bought product, here the yearly plan, is set; the week and month
        // flags stay false.
        assertTrue(stored("SUPER_BUY"));
        assertFalse(stored("START_BUY") || stored("BASIC_BUY"));
        assertTrue(BillingHelper.isSubscriber());
    }

    @Test
    public void trialPaywallOpensOncePerInstall() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        List<String> opened = started();
        // Keeps only the trial and offer screens among everything HomeActivity started, because
        // home also starts other activities.
        opened.retainAll(Arrays.asList(FirstTrialActivity.class.getName(), SecondTrialActivity.class.getName(),
                ThirdTrialActivity.class.getName(), OfferActivity.class.getName()));
        // Exactly one trial screen opens on a first start, never the offer, and TRIAL_SHOWED is
        // saved.
        assertEquals(1, opened.size());
        assertFalse(opened.contains(OfferActivity.class.getName()));
        assertTrue(stored("TRIAL_SHOWED"));
        // The price the store has not given yet does not show, and the legal text still reads.
        Activity trial = open(Class.forName(opened.get(0)).asSubclass(Activity.class), new Intent().setClassName(app, opened.get(0)));
        assertEquals("…", text(trial, R.id.tvPrice));
        // Before the store gives a price, both the price view and the auto-renew text use the "…"
        // placeholder.
        assertTrue(text(trial, R.id.tvAutomaticPay).contains("FREE, then … automatically."));

        App.currentUser = null;
        // After a reload of the saved user, the saved trial flag stops a second trial screen.
        home.showTrialIfEligible();
        assertTrue(started().isEmpty());
    }

    @Test
    @Config(shadows = ShadowFlurryAgent.class, instrumentedPackages = "com.flurry.android")
    public void thirdTrialSendsItsOwnEvents() throws Exception {
        sku("subscribe_year_trial", 29990000);
        ThirdTrialActivity trial = open(ThirdTrialActivity.class,
                new Intent(app, ThirdTrialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("29.99 USD/year", text(trial, R.id.tvPrice));
        // 29.99 a year over 52 weeks is about 0.5767, shown rounded as 0.58.
        assertEquals("0.58 USD/week", text(trial, R.id.tvPricePerWeek));
        assertTrue(text(trial, R.id.tvAutomaticPay).contains("then 29.99 USD/year automatically"));
        trial.findViewById(R.id.trialButton).performClick();
        idle();
        assertEquals(trial.getString(R.string.error_internet), snackbar(trial));
        trial.onActivityResult(BillingPresenter.PAY_RESULT_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"subscribe_year_trial\"}"));
        assertTrue(trial.isFinishing());
        assertTrue(stored("SUPER_TRIAL_BUY"));
        // Exactly one open, one buy click and one successful purchase event reach Flurry, in that
        // order.
        assertEquals(Arrays.asList("trial_offer_screen_open_2", "trial_offer_screen_clickbuy_2", "trial_offer_screen_success_buy_2"),
                ShadowFlurryAgent.events);
    }

    @Test
    public void offerOpensAt24And48HoursAnd7DaysOnce() {
        User user = App.getCurrentUser();
        user.setTrialShowed(true);
        // 25 hours after install is past the first 24-hour mark, so opening home starts the offer.
        user.setInstallTime(System.currentTimeMillis() - 25 * 3600_000L);
        user.save();
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertTrue(started().contains(OfferActivity.class.getName()));
        long[] ages = {25, 49, 49, 8 * 24, 8 * 24, 30 * 24};
        // For each age the expected outcome: 25 h again is already spent; 49 h opens the 48-hour
        // offer once; 8 days opens the 7-day offer once; 30 days opens nothing more.
        boolean[] opens = {false, true, false, true, false, false};
        for (int i = 0; i < ages.length; i++) {
            // A new start of the app: the user is read again from what was saved.
            App.currentUser = null;
            App.getCurrentUser().setInstallTime(System.currentTimeMillis() - ages[i] * 3600_000L);
            home.showOfferIfEligible();
            assertEquals("age " + ages[i] + " h", opens[i], started().contains(OfferActivity.class.getName()));
        }
        App.currentUser = null;
        App.getCurrentUser().setOfferShowCount(0);
        // Even with the show count reset to 0, a bought offer keeps it from opening.
        App.getCurrentUser().setOfferBuy(true);
        home.showOfferIfEligible();
        assertTrue(started().isEmpty());
    }

    @Test
    public void historySyncSetsFlagsFromStorePurchases() throws Exception {
        // The saved user claims the yearly plan, but the store only reports the monthly one.
        App.getCurrentUser().setSuperBuy(true);
        App.getCurrentUser().setTrialShowed(true);
        App.getCurrentUser().save();
        BillingClient.SUBS_PURCHASES.add(new Purchase("{\"productId\":\"subscribe_month\"}", "sig"));
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // The sync replaces the saved flags with the store's, so BASIC_BUY is set, SUPER_BUY is
        // cleared, and the pro button and banner hide.
        assertTrue(stored("BASIC_BUY"));
        assertFalse(stored("SUPER_BUY"));
        assertEquals(View.GONE, home.proButton.getVisibility());
        assertEquals(View.GONE, home.flBanner.getVisibility());

        BillingClient.SUBS_PURCHASES.clear();
        // Once the store reports no purchases, a refresh drops subscriber status and shows the pro
        // button again.
        home.refreshHistory();
        idle();
        assertFalse(BillingHelper.isSubscriber());
        assertEquals(View.VISIBLE, home.proButton.getVisibility());
    }

    @Test
    public void subscriberHidesBannerAndPassesFeatureGates() {
        FrameLayout slot = new FrameLayout(app);
        AppUtils.checkBanner(slot);
        // For a non-subscriber the banner slot gets one child and is visible.
        assertEquals(1, slot.getChildCount());
        assertEquals(View.VISIBLE, slot.getVisibility());

        BatteryHomeScreen battery = open(BatteryHomeScreen.class,
                new Intent(app, BatteryHomeScreen.class).putExtra("TYPE", "CHOOSE_BATTERY_PROFILE"));
        // Opens the add-profile dialog, whose btn_addprofile is clicked below.
        battery.findViewById(R.id.addprofile_btn).performClick();
        idle();
        App.getInstance().duplicatesData = new DuplicatesData();
        App.getInstance().duplicatesData.alreadyScanned = true;
        DuplicatesScreen duplicates = open(DuplicatesScreen.class, new Intent(app, DuplicatesScreen.class));
        // Drains activities started while opening both screens, so the check below sees only those
        // started by the gates.
        started();
        battery.findViewById(R.id.btn_addprofile).performClick();
        duplicates.findViewById(R.id.dup_btn_layout).performClick();
        // Without a subscription, both gated buttons send the user to the subscription paywall.
        assertEquals(Arrays.asList(SubscriptionActivity.class.getName(), SubscriptionActivity.class.getName()), started());

        App.getCurrentUser().setStartBuy(true);
        AppUtils.checkBanner(slot);
        assertEquals(View.GONE, slot.getVisibility());
        battery.findViewById(R.id.btn_addprofile).performClick();
        // As a subscriber, each gate lets the click through to its own input check, shown as a
        // toast, and no paywall starts.
        assertEquals("Profile name cannot be empty.", ShadowToast.getTextOfLatestToast());
        duplicates.findViewById(R.id.dup_btn_layout).performClick();
        assertEquals("Please select at least one photo.", ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());
    }
}
