/*
 * Runs the main screen: it hosts a bottom-tab fragment in content_frame, a navigation drawer with
 * notification switches and link items, and a toolbar that shows a temperature. onCreate binds
 * views, builds the drawer and nav items, starts a subscription-history query, and may then open
 * the offer and trial screens. Whether the user is a subscriber, as reported by BillingHelper,
 * decides whether the pro and prize buttons, two cross-app links and a banner ad are shown. That
 * is checked again on every resume and whenever subscription history arrives. All drawer items
 * share one onClick that dispatches by view id.
 */
package com.zenrivik.cleanupmaster;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.BillingServiceFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.gen.rxbilling.flow.RxBillingFlow;
import com.galravia.bla.llib.UMLDecoder;
import com.galravia.bla.llib.UMLWidgets;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.billing.BillingHistory;
import com.zenrivik.cleanupmaster.fragments.BottomTabFragment;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GamebossterActivity;
import com.zenrivik.cleanupmaster.shortcuts.OneTapBoost;
import com.zenrivik.cleanupmaster.shortcuts.ShortcutUtils;
import com.zenrivik.cleanupmaster.toolbox_module.PrivateBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements BillingHistoryView so the BillingHistory built in onCreate can report purchase
 * history back through the callbacks below.
 */
public class HomeActivity extends BaseActivity implements BillingHistory.BillingHistoryView {
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    /**
     * Static, so it is shared across instances; each onCreate overwrites it with the title view of
     * the newest toolbar.
     */
    public static TextView title;
    @BindView(R.id.flBanner)
    public FrameLayout flBanner;
    public SharedPrefUtil prefUtil;
    /**
     * True only when the activity was created without saved state; it is cleared the first time
     * the options menu is built.
     */
    public boolean isFirstLaunch;
    public BillingHistory billingHistory;
    public LinearLayout navPrivateBrowser, navOneTapBoost, navAboutUs, navFeedback, navRate, shareLink;
    public RelativeLayout expandableLayout;
    public List<String> groupTitles;
    public HashMap<String, List<String>> childItems;
    public LinearLayout navBattery;
    public LinearLayout navGameBooster;
    @BindView(R.id.prize)
    public ImageButton prize;
    @BindView(R.id.pro)
    public ImageButton proButton;

    /**
     * On API 25 and above this pins through ShortcutManager, which checks for duplicates. Older
     * versions send a launcher install broadcast instead.
     */
    public void addOneTapBoostShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            pinOneTapBoostShortcut();
        } else {
            broadcastOneTapBoostShortcut();
        }
    }
    /**
     * billingHistory must already exist, so this can only run after onCreate has built it; the
     * answer is handled in onGetHistorySubscribe.
     */
    public final void refreshHistory() {
        billingHistory.getHistorySubscribe();
    }

    /**
     * setFlags replaces any earlier flags with CLEAR_TASK, and the addFlags calls then OR in
     * CLEAR_TOP and REORDER_TO_FRONT.
     */
    public final Intent createPrivateBrowserIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(this, PrivateBrowser.class);
        return intent;
    }

    /**
     * Same construction as createPrivateBrowserIntent but targets OneTapBoost and omits
     * REORDER_TO_FRONT.
     */
    public final Intent createOneTapBoostIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, OneTapBoost.class);
        return intent;
    }
    /**
     * Only reached on API 25 and above, through openPrivateBrowser. If a dynamic shortcut with id
     * idBrowser already exists, the user gets the "already created" toast and nothing is added, so
     * repeated taps do not stack shortcuts.
     */
    public final void pinPrivateBrowserShortcut() {
        ShortcutManager mShortcutManager = getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcutInfos = mShortcutManager.getDynamicShortcuts();
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            if (shortcutInfo.getId().equals("idBrowser")) {
                Toast.makeText(this, R.string.shortcut_already_created, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ShortcutUtils.addShortcut(this, createPrivateBrowserIntent(), "idBrowser", false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcherbr), getString(R.string.private_browsing), getString(R.string.private_browsing));
        Toast.makeText(this, R.string.shortcut_successfully_created, Toast.LENGTH_SHORT).show();
    }

    /**
     * Mirrors pinPrivateBrowserShortcut using the id idBoost, with the ShortcutManager obtained
     * through ContextCompat.
     */
    public final void pinOneTapBoostShortcut() {
        ShortcutManager mShortcutManager = ContextCompat.getSystemService(this, ShortcutManager.class);
        List<ShortcutInfo> shortcutInfos = mShortcutManager.getDynamicShortcuts();
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            if (shortcutInfo.getId().equals("idBoost")) {
                Toast.makeText(this, R.string.shortcut_already_created, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ShortcutUtils.addShortcut(this, createOneTapBoostIntent(), "idBoost", false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launchershort), getString(R.string.one_time_boost), getString(R.string.one_time_boost));
        Toast.makeText(this, R.string.shortcut_successfully_created, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps an ACTION_MAIN intent for OneTapBoost, together with name and icon-resource extras, in
     * an INSTALL_SHORTCUT broadcast. The success toast follows sendBroadcast directly, and this
     * path does no duplicate check.
     */
    public final void broadcastOneTapBoostShortcut() {
        // Pre-API 25 launchers: install the shortcut via broadcast
        Intent shortcutIntent = new Intent(getApplicationContext(), OneTapBoost.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.one_time_boost));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launchershort));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        Toast.makeText(this, R.string.shortcut_successfully_created, Toast.LENGTH_SHORT).show();

    }

    /**
     * Same broadcast construction as broadcastOneTapBoostShortcut, but for PrivateBrowser with its
     * own label and icon.
     */
    public final void broadcastPrivateBrowserShortcut() {
        // Pre-API 25 launchers: install the shortcut via broadcast
        Intent shortcutIntent = new Intent(getApplicationContext(), PrivateBrowser.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.private_browsing));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcherbr));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        Toast.makeText(this, R.string.shortcut_successfully_created, Toast.LENGTH_SHORT).show();

    }

    /**
     * Clicking this item shows or hides expandableLayout in onClick instead of closing the drawer.
     */
    public RelativeLayout navNotification;

    /**
     * Needs toolbar to be set and setSupportActionBar to have run first, because the toggle takes
     * this.toolbar and getSupportActionBar is called below; onCreate keeps that order.
     */
    public final void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        SwitchCompat junkSwitch = findViewById(R.id.noti_child_switch1);
        SwitchCompat boostSwitch = findViewById(R.id.noti_child_switch2);
        SwitchCompat duplicatesSwitch = findViewById(R.id.noti_child_switch3);
        SwitchCompat spacesSwitch = findViewById(R.id.noti_child_switch4);
        prefUtil = new SharedPrefUtil(this);
        // Each switch starts from its stored preference. The listeners are attached only after
        // setChecked, so loading the initial state does not write back; later flips save at once
        // under the same key.
        junkSwitch.setChecked(prefUtil.getBooleanToggle("NOTI_JUNK"));
        spacesSwitch.setChecked(prefUtil.getBooleanToggle("NOTI_SPACE"));
        boostSwitch.setChecked(prefUtil.getBooleanToggle("NOTI_BOOST"));
        duplicatesSwitch.setChecked(prefUtil.getBooleanToggle("NOTI_DUP"));
        junkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> prefUtil.saveBooleanToggle("NOTI_JUNK", isChecked));
        boostSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> prefUtil.saveBooleanToggle("NOTI_BOOST", isChecked));
        duplicatesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> prefUtil.saveBooleanToggle("NOTI_DUP", isChecked));
        spacesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> prefUtil.saveBooleanToggle("NOTI_SPACE", isChecked));
        // When the drawer closes, the slider scroll view is returned to its top so it reopens at
        // the start.
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                ScrollView sv = (ScrollView) HomeActivity.this.findViewById(R.id.sv_slider);
                // Any exception here, such as a missing sv_slider view, is printed, and
                // super.onDrawerClosed still runs.
                try {
                    sv.scrollTo(0, sv.getTop());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        // With the drawer indicator disabled and a custom home icon, the toggle no longer opens
        // the drawer on its own, so the navigation click listener below opens or closes it
        // explicitly.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBarDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_ic, getTheme()));
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setToolbarNavigationClickListener(v -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Syncs the toggle's state with the drawer, which may already be open after a restore.
        actionBarDrawerToggle.syncState();
        // The temperature label in the toolbar doubles as a shortcut to GamebossterActivity.
        toolbar.findViewById(R.id.tv_tempreture).setOnClickListener(v -> startActivity(new Intent(this, GamebossterActivity.class)));
    }

    /**
     * The offer reappears on a schedule keyed by how many times it has been shown. With a count of
     * 0 it needs registration more than 24 hours ago, with 1 more than 48, and with 2 more than
     * 168 (24*7). For example, count 1 and 30 hours since registration shows nothing. After the
     * third showing the count is 3 and no branch matches again. The count is saved right after the
     * offer opens.
     */
    public final void showOfferIfEligible() {
        if (BillingHelper.isSubscriber()) return;
        if ((App.getCurrentUser().getOfferShowCount() == 0 && App.getCurrentUser().registerMoreThenHoursAgo(24)) ||
                (App.getCurrentUser().getOfferShowCount() == 1 && App.getCurrentUser().registerMoreThenHoursAgo(48)) ||
                (App.getCurrentUser().getOfferShowCount() == 2 && App.getCurrentUser().registerMoreThenHoursAgo(24 * 7))) {
            BillingHelper.openOfferActivity(this);
            App.getCurrentUser().setOfferShowCount(App.getCurrentUser().getOfferShowCount() + 1);
            App.getCurrentUser().save();
        }
    }

    /**
     * Builds one group, "Notification", mapped to four fixed child labels in childItems.
     */
    public final void initNotificationItems() {
        groupTitles = new ArrayList<>();
        childItems = new HashMap<>();
        groupTitles.add("Notification");
        List<String> notificationChildren = new ArrayList<>();
        notificationChildren.add("Junk File");
        notificationChildren.add("RAM");
        notificationChildren.add("Duplicates");
        notificationChildren.add("Space");
        childItems.put(groupTitles.get(0), notificationChildren);
    }

    /**
     * Set by the first back press and reset 2000 ms later, which sets the time allowed for the
     * second press.
     */
    public boolean backPressedOnce = false;

    /**
     * The first press only arms the flag and shows a toast. A second press within 2 seconds runs
     * the default back handling and also finishes every activity in this task's affinity.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Tap back again to exit", Toast.LENGTH_SHORT).show();

        // The no-argument Handler posts to the calling thread's looper, here the main thread,
        // which clears the flag after 2000 ms.
        new Handler().postDelayed(() -> backPressedOnce = false, 2000);
    }

    /**
     * Receives clicks from the views registered in initNavViews and from share_link registered in
     * onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_privatebrowser:
                openPrivateBrowser();
                break;
            case R.id.nav_onetabboost:
                addOneTapBoostShortcut();
                break;
            case R.id.nav_notification:
                // Collapse path: the layout is set to GONE only in onAnimationEnd, so it stays
                // visible while it slides out; the arrow is rotated back to 0 degrees.
                if (expandableLayout.isShown()) {
                    Animation slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
                    expandableLayout.startAnimation(slideOutRight);
                    slideOutRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expandableLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    findViewById(R.id.rightarrow).animate().rotation(0).start();
                } else {
                    // Expand path: the layout is made VISIBLE at once so the slide-in animation
                    // can be seen, and the arrow turns to 90 degrees.
                    Animation slideInleft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
                    expandableLayout.startAnimation(slideInleft);
                    expandableLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.rightarrow).animate().rotation(90).start();
                }
                // The drawer stays open so the switches can be used.
                return;
            case R.id.share_link:
                startActivity(AppUtils.shareApp());
                break;
            case R.id.nav_rate:
                startActivity(AppUtils.shareOnGPlay());
                // The user is marked as having rated as soon as the store intent starts, and that
                // flag is saved straight away.
                App.getCurrentUser().setAlreadyRate(true);
                App.getCurrentUser().save();
                break;
            case R.id.nav_aboutus:
                startActivity(new Intent(this, AboutusActivity.class));
                break;
            case R.id.nav_battery_link:
                // Both cross-app links pass an AdHelper package constant through openAppOrStore,
                // which launches the app or opens its store page.
                openAppOrStore(AdHelper.alarmApp);
                break;
            case R.id.nav_gameBoosterLink:
                openAppOrStore(AdHelper.gameApp);
                break;
            case R.id.nav_feedback:
                startActivity(AppUtils.sendMail());
                break;
            case R.id.prize:
                UMLWidgets.showActivityPrize_uml(this);
                break;
            case R.id.pro:
                BillingHelper.openSubscriptionActivity(this);
                break;
        }
        // Runs after every id except the notification expander, including ones with no case such
        // as the expandable layout itself.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The order matters: the layout must be set before ButterKnife.bind, bind must run before
     * initNavViews, which reads prize and proButton, and setSupportActionBar must run before
     * initDrawer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar_home);
        prefUtil = new SharedPrefUtil(this);
        title = toolbar.findViewById(R.id.tv_title);
        shareLink = findViewById(R.id.share_link);
        shareLink.setOnClickListener(this);
        title.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        setSupportActionBar(toolbar);
        Util.setSavedPreferences(this);
        // A temperature passed by the launching intent wins; if there is none, the last value in
        // GlobalData is shown.
        String temperature = getIntent().getStringExtra("TEMPERATURE");
        ((TextView) toolbar.findViewById(R.id.tv_tempreture)).setText(temperature != null ? temperature : GlobalData.cpu_temperature);
        initDrawer();
        initNavViews();
        initNotificationItems();
        // The tab fragment is added only on a fresh start. After a restore, the fragment manager
        // brings back the existing one, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            this.isFirstLaunch = true;
            Bundle args = new Bundle();
            args.putString("tab_frag", "1");
            Fragment fragment = BottomTabFragment.getInstance();
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
        prefUtil = new SharedPrefUtil(this);
        // This activity is passed as the BillingHistoryView. Both billing connections use a
        // RepeatConnectionTransformer and the application context.
        billingHistory = new BillingHistory(
                this,
                new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer()))
        );
        // billingHistory.onCreate is called before the first history request; onDestroy below is
        // its matching release.
        billingHistory.onCreate();
        refreshHistory();
        // The offer check runs before the trial check. Each one looks only at subscriber status
        // and its own saved counter or flag, so both screens can be opened during the same launch.
        showOfferIfEligible();
        showTrialIfEligible();
    }

    /**
     * Only clears the first-launch flag; returning true keeps the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (this.isFirstLaunch) {
            this.isFirstLaunch = false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The billing helper is released before the activity's own teardown.
        billingHistory.onDestroy();
        super.onDestroy();
    }

    /**
     * Billing errors are ignored, so the purchase flags keep whatever values were last saved.
     */
    @Override
    public void onErrorBilling(Throwable error) {
    }

    @Override
    public void onGetHistoryPurchase(List<Purchase> list) {
    }

    /**
     * Each of the five product ids sets its own flag from the returned purchase list. The user is
     * then saved, and updateProVisibility re-reads subscriber status, so the views follow the new
     * history without a restart.
     */
    @Override
    public void onGetHistorySubscribe(List<Purchase> list) {
        App.getCurrentUser().setStartBuy(BillingHelper.isActive("subscribe_week", list));
        App.getCurrentUser().setBasicBuy(BillingHelper.isActive("subscribe_month", list));
        App.getCurrentUser().setSuperBuy(BillingHelper.isActive("subscribe_year", list));
        App.getCurrentUser().setOfferBuy(BillingHelper.isActive("subscribe_offer", list));
        App.getCurrentUser().setSuperTrialBuy(BillingHelper.isActive("subscribe_year_trial", list));
        App.getCurrentUser().save();
        updateProVisibility();
    }

    @Override
    public void onResume() {
        // Visibility and the banner are recomputed on every resume, so returning from another
        // screen reflects the current subscriber status.
        super.onResume();
        updateProVisibility();
    }


    /**
     * Must run after ButterKnife.bind, because prize and proButton come from that binding. Every
     * view registered here sends its clicks to onClick.
     */
    public final void initNavViews() {
        navPrivateBrowser = findViewById(R.id.nav_privatebrowser);
        navOneTapBoost = findViewById(R.id.nav_onetabboost);
        navRate = findViewById(R.id.nav_rate);
        navAboutUs = findViewById(R.id.nav_aboutus);
        navGameBooster = findViewById(R.id.nav_gameBoosterLink);
        navBattery = findViewById(R.id.nav_battery_link);
        // Subscribers lose the two cross-app links right away; updateProVisibility applies the
        // same rule again later.
        if (BillingHelper.isSubscriber()) {
            navGameBooster.setVisibility(View.GONE);
            navBattery.setVisibility(View.GONE);
        }
        navNotification = findViewById(R.id.nav_notification);
        navFeedback = findViewById(R.id.nav_feedback);
        navFeedback.setOnClickListener(this);
        expandableLayout = findViewById(R.id.expendable_layout_rl);
        navPrivateBrowser.setOnClickListener(this);
        navOneTapBoost.setOnClickListener(this);
        navAboutUs.setOnClickListener(this);
        navBattery.setOnClickListener(this);
        navGameBooster.setOnClickListener(this);
        navRate.setOnClickListener(this);
        prize.setOnClickListener(this);
        proButton.setOnClickListener(this);
        navNotification.setOnClickListener(this);
        expandableLayout.setOnClickListener(this);
    }

    /**
     * The trial screen is shown at most once: the flag is saved before the activity opens, so a
     * crash or back press afterwards does not show it again.
     */
    public final void showTrialIfEligible() {
        if (BillingHelper.isSubscriber()) return;
        if (App.getCurrentUser().isTrialShowed()) return;
        App.getCurrentUser().setTrialShowed(true);
        App.getCurrentUser().save();
        BillingHelper.openTrialActivity(this);
    }

    /**
     * For non-subscribers, val is uniformly 1 to 100. Values 81 to 100 (20%) load the pro banner,
     * 61 to 80 (20%) the link banner, and 1 to 60 (60%) the native banner; for example, val 70
     * picks the link banner. A new pick is made on every call, meaning each resume and each
     * history result.
     */
    public final void loadBannerAd() {
        if (!BillingHelper.isSubscriber()) {
            Random rand = new Random();
            int val = rand.nextInt(100) + 1;
            if (val > 80) {
                AdHelper.loadProBanner(flBanner);
            } else if (val > 60) {
                AdHelper.loadLinkBanner(flBanner);
            } else {
                AdHelper.addNativeWidgetFacebookBanner(flBanner);
            }
        } else {
            flBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Subscriber status hides or shows the same four views together, then picks or hides the
     * banner.
     */
    public final void updateProVisibility() {
        if (!BillingHelper.isSubscriber()) {
            prize.setVisibility(View.VISIBLE);
            proButton.setVisibility(View.VISIBLE);
            navGameBooster.setVisibility(View.VISIBLE);
            navBattery.setVisibility(View.VISIBLE);
        } else {
            prize.setVisibility(View.GONE);
            proButton.setVisibility(View.GONE);
            navGameBooster.setVisibility(View.GONE);
            navBattery.setVisibility(View.GONE);
        }
        loadBannerAd();
    }

    /**
     * Despite its name, this does not launch the browser; it adds a home-screen shortcut to it,
     * pinned on API 25+ or broadcast on older versions.
     */
    public final void openPrivateBrowser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            pinPrivateBrowserShortcut();
        } else {
            broadcastPrivateBrowserShortcut();
        }

    }

    public final void openAppOrStore(String packageName) {
        try {
            // The value is first run through UMLDecoder.decMsg; if that throws, the string passed
            // in is used unchanged.
            packageName = UMLDecoder.decMsg(packageName);
        } catch (Throwable e) {
        }
        if (AdHelper.appInstalledOrNot(packageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } else {
            // When the package is not installed, the user is sent to its Play Store details page
            // instead.
            String playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(playStoreUrl));
            startActivity(intent);
        }
    }
}
