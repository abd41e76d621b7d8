/*
 * Drives a home screen with two arc gauges for storage and RAM, a set of feature tiles and bottom
 * cards that each open another screen, and two links to other apps. onCreateView inflates and
 * binds the views. onViewCreated then sizes the layouts from the shared display metrics, starts
 * the gauge animation, wires the touch and click handlers and launches a RamCalculation task. When
 * that task finishes, its callback stores the figures in the fragment's fields through the static
 * setters and calls refreshStats, which reruns updateProgress so the gauges count up to the real
 * values. onDestroyView stops both handlers and cancels the task.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galravia.bla.llib.UMLDecoder;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.AppManagerScreen;
import com.zenrivik.cleanupmaster.AppUsageActivity;
import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.JunkScanActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.SocialAnimationActivity;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.PulsatorLayout;
import com.zenrivik.cleanupmaster.Util.RamCalculation;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.battery_module.BatterySaverActivity;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.boost.BoostAnimationScreen;
import com.zenrivik.cleanupmaster.circleProgress.ArcProgress;
import com.zenrivik.cleanupmaster.cpucooler.CpuCoolerAnimationActivity;
import com.zenrivik.cleanupmaster.datausage.DataUsageActivity;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.toolbox_module.PrivateBrowser;
import com.zenrivik.cleanupmaster.toolbox_module.SpaceManagerActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Values the gauge animations count up to. Each is copied from storagePercent or ramPercent
     * when updateProgress starts, so changing those fields alone does not move a running
     * animation.
     */
    public int storageProgressTarget;
    public int ramProgressTarget;
    public ImageView arrowImage;
    /**
     * RAM usage in percent as delivered by RamCalculation; it is narrowed to int when it becomes
     * ramProgressTarget.
     */
    public long ramPercent;
    public String ramUsed;
    @BindView(R.id.rl_junk_cleaner)
    public RelativeLayout rl_junk_cleaner;

    @BindView(R.id.rl_battery_saver)
    public RelativeLayout rl_battery_saver;
    @BindView(R.id.rl_social_cleaner)
    public RelativeLayout rl_social_cleaner;
    @BindView(R.id.rl_similar_photos)
    public RelativeLayout rl_similar_photos;
    @BindView(R.id.rl_phone_boost)
    public RelativeLayout rl_phone_boost;
    @BindView(R.id.rl_secure_browsing)
    public RelativeLayout rl_secure_browsing;

    @BindView(R.id.junkImgView)
    public ImageView junkImgView;
    @BindView(R.id.junkTxtView)
    public TextView junkTxtView;


    @BindView(R.id.batteryImgView)
    public ImageView batteryImgView;
    @BindView(R.id.batteryTxtView)
    public TextView batteryTxtView;


    @BindView(R.id.socCleaningImgView)
    public ImageView socCleaningImgView;
    @BindView(R.id.socCleaningTxtView)
    public TextView socCleaningTxtView;


    @BindView(R.id.photosImgView)
    public ImageView photosImgView;
    @BindView(R.id.photosTxtView)
    public TextView photosTxtView;


    @BindView(R.id.boostImgView)
    public ImageView boostImgView;
    @BindView(R.id.boostTxtView)
    public TextView boostTxtView;


    @BindView(R.id.browsingImgView)
    public ImageView browsingImgView;
    @BindView(R.id.browsingTxtView)
    public TextView browsingTxtView;


    @BindView(R.id.rlAlarmLink)
    public RelativeLayout rlAlarmLink;
    @BindView(R.id.rlGameBoosterLink)
    public RelativeLayout rlGameBoosterLink;

    /**
     * Found by id in bindArcViews rather than bound by ButterKnife, so they stay null until
     * onViewCreated calls it. Both also act as click targets routed through onClick.
     */
    public ArcProgress storageArc, ramArc;
    public PulsatorLayout pulsator;
    /**
     * Counts runs of the arrow-hint runnable. At 0 the next run starts the blink; at any other
     * value it hides the arrow.
     */
    public int arrowBlinkCount = 0;
    public NestedScrollView scrollView;
    /**
     * Created in onViewCreated and used only for the arrow hint. progressHandler is separate, so
     * restarting the gauge animation does not cancel the hint.
     */
    public Handler handler;
    public Handler progressHandler;
    /**
     * Background task that gathers the RAM and storage figures. It is kept in a field so
     * onDestroyView can cancel it.
     */
    public RamCalculation ramCalculation;
    public Unbinder unbinder;

    /**
     * These static accessors and setters take the fragment as a parameter and are called with
     * HomeFragment.this from the anonymous runnables and the RamCalculation callback. Each setter
     * returns the value it stored.
     */
    public static Handler getHandler(HomeFragment homeFragment) {
        return homeFragment.handler;
    }

    public static ArcProgress getRamArc(HomeFragment homeFragment) {
        return homeFragment.ramArc;
    }

    public static String setRamUsed(HomeFragment homeFragment, String ramUsed) {
        homeFragment.ramUsed = ramUsed;
        return ramUsed;
    }

    public static int getStorageProgressTarget(HomeFragment homeFragment) {
        return homeFragment.storageProgressTarget;
    }

    public static ArcProgress getStorageArc(HomeFragment homeFragment) {
        return homeFragment.storageArc;
    }

    public static int getRamProgressTarget(HomeFragment homeFragment) {
        return homeFragment.ramProgressTarget;
    }

    public static long setRamPercent(HomeFragment homeFragment, long ramPercent) {
        homeFragment.ramPercent = ramPercent;
        return ramPercent;
    }

    public static String setStorageTotal(HomeFragment homeFragment, String storageTotal) {
        homeFragment.storageTotal = storageTotal;
        return storageTotal;
    }

    /**
     * Entry point for the stats callback. Once the setters have filled the fields, this restarts
     * both gauge animations with the new targets.
     */
    public static void refreshStats(HomeFragment homeFragment) {
        homeFragment.updateProgress();
    }

    public static int setStoragePercent(HomeFragment homeFragment, int storagePercent) {
        homeFragment.storagePercent = storagePercent;
        return storagePercent;
    }

    public static String setStorageUsed(HomeFragment homeFragment, String storageUsed) {
        homeFragment.storageUsed = storageUsed;
        return storageUsed;
    }

    /**
     * Opens the boost animation screen for the phone boost tile; the RAM gauge starts the same
     * screen directly in onClick.
     */
    public final void startBoostAnimation() {
        startActivity(new Intent(requireActivity(), BoostAnimationScreen.class));
    }

    /**
     * Sizes the pulse ring and both gauges as percentages of the screen size in pixels, with
     * integer division truncating each result. The casts require the pulsator and the storage
     * gauge to sit in a RelativeLayout and the RAM gauge in a LinearLayout. The arcs must already
     * have been found by bindArcViews. On a 1080 by 1920 screen the pulse ring is 153 px high and
     * 86 px wide, with margins of 442 px left and 134 px top.
     */
    public final void adjustArcLayouts() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pulsator.getLayoutParams();
        layoutParams.height = ((BaseActivity.displaymetrics.heightPixels * 8) / 100);
        layoutParams.width = ((BaseActivity.displaymetrics.widthPixels * 8) / 100);
        layoutParams.setMargins(((BaseActivity.displaymetrics.widthPixels * 41) / 100), ((BaseActivity.displaymetrics.heightPixels * 7) / 100), 0, 0);
        pulsator.setLayoutParams(layoutParams);
        // The ring starts pulsing here, but the storage animation in updateProgress decides
        // whether it is visible.
        pulsator.start();
        RelativeLayout.LayoutParams storageArcParams = (RelativeLayout.LayoutParams) storageArc.getLayoutParams();
        LinearLayout.LayoutParams ramArcParams = (LinearLayout.LayoutParams) ramArc.getLayoutParams();
        // Branches are tested in order, so a 720 by 1280 screen takes this first branch and other
        // 1280-high screens take the next one. A 1080 by 1920 screen passes over the width checks
        // and lands in the 1920 branch: storage gauge 583 by 576 px, RAM gauge 356 by 364 px.
        if (BaseActivity.displaymetrics.heightPixels == 1280 && BaseActivity.displaymetrics.widthPixels == 720) {
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 54) / 100);
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 31) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 31) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 18) / 100);

        } else if (BaseActivity.displaymetrics.heightPixels == 1280) {
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 50) / 100);
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 31) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 29) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 18) / 100);

        } else if (BaseActivity.displaymetrics.widthPixels == 1200 && BaseActivity.displaymetrics.heightPixels >= 1800) {
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 48) / 100);
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 32) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 29) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 18) / 100);
        } else if (BaseActivity.displaymetrics.widthPixels >= 1536 && BaseActivity.displaymetrics.widthPixels <= 1600) {
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 35) / 100);
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 47) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 28) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 21) / 100);
        } else if (BaseActivity.displaymetrics.widthPixels == 1800 && BaseActivity.displaymetrics.heightPixels >= 2400) {
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 37) / 100);
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 52) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 29) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 20) / 100);
        } else if (BaseActivity.displaymetrics.heightPixels == 1920) {
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 54) / 100);
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 30) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 33) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 19) / 100);
        } else {
            storageArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 54) / 100);
            storageArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 32) / 100);

            ramArcParams.width = ((BaseActivity.displaymetrics.widthPixels * 30) / 100);
            ramArcParams.height = ((BaseActivity.displaymetrics.heightPixels * 18) / 100);
        }
        // The parameter objects were edited in place. Setting them back makes each view request a
        // new layout with the new sizes.
        storageArc.setLayoutParams(storageArcParams);
        ramArc.setLayoutParams(ramArcParams);
        // Side padding is 1% of the width, e.g. 10 px at 1080 wide. The pull-up is 1.5% of the
        // height, e.g. 28 px at 1920 tall.
        int sidePadding = BaseActivity.displaymetrics.widthPixels / 100;
        int bottomModulesPullUp = (int) ((((float) BaseActivity.displaymetrics.heightPixels) * 1.5f) / 100.0f);
        requireView().findViewById(R.id.nested_scroll).setPadding(sidePadding, 0, sidePadding, 0);


        // Applied only to models whose name ends in "a350", in any case. There, the bottom modules
        // are pulled up by that amount through a negative top padding.
        if (Build.MODEL.toLowerCase().endsWith("a350")) {
            requireView().findViewById(R.id.layout_bottommodules).setPadding(0, -bottomModulesPullUp, 0, 0);
        }
    }

    /**
     * Counters that the runnables in updateProgress raise by one per tick. They live in fields so
     * the anonymous runnables can change them.
     */
    public int storageAnimProgress;
    /**
     * The storage strings are shown as "used / total" on the storage gauge. They stay null until
     * the stats task delivers its result.
     */
    public String storageTotal;
    public int storagePercent;
    public String storageUsed;
    public int ramAnimProgress;

    /**
     * Starts two self-reposting runnables that each raise an arc by 1 every 35 ms. A target of 70
     * takes about 70 × 35 = 2.45 s. With a target of 0, the first tick makes the counter 1, sets
     * nothing and stops. Each call drops the pair an earlier call may still be running and starts
     * a new one.
     */
    public final void updateProgress() {
        // The target is copied here. A later change to storagePercent has no effect until the next
        // call.
        storageProgressTarget = storagePercent;
        storageAnimProgress = storageProgressTarget - 10;
        storageAnimProgress = 0;

        // Labels and bottom texts are set at once on every call, while the arc itself counts up.
        // For example, storageUsed "20 GB" and storageTotal "64 GB" give "20 GB / 64 GB".
        storageArc.setVerYBottomText("Storage Used");

        storageArc.setBottomText(storageUsed + " / " + storageTotal);
        ramArc.setVerYBottomText("Ram Used");

        ramArc.setBottomText("" + ramUsed);

        // Null only on the first call. After that, this clears both runnables of the previous call
        // in one step, because they share one handler.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        // The handler is captured in a final local, so each runnable reposts itself on the handler
        // it started on, even after a later call replaces progressHandler.
        final Handler animHandler = progressHandler = new Handler();
        animHandler.post(new Runnable() {
            @Override
            public void run() {
                storageAnimProgress++;
                // The counter is raised before the check. With a target of 40, the arc is set to 1
                // through 40, and the 41st tick stops without reposting.
                if (storageAnimProgress <= getStorageProgressTarget(HomeFragment.this)) {
                    getStorageArc(HomeFragment.this).setProgress(storageAnimProgress);
                    animHandler.postDelayed(this, 35);
                }
                // The pulse ring follows the counter, not the target. With a target of 95 it
                // appears at tick 91 and stays, because the last tick leaves the counter at 96.
                // With a target of 85 it never shows.
                if (storageAnimProgress > 90) {
                    pulsator.setVisibility(View.VISIBLE);
                } else {
                    pulsator.setVisibility(View.GONE);
                }
            }
        });
        // The long percent is cast to int. ramAnimProgress restarts at 0, so the RAM arc counts up
        // from empty on every call.
        ramProgressTarget = (int) ramPercent;
        ramAnimProgress = 0;
        animHandler.post(new Runnable() {
            @Override
            public void run() {
                ramAnimProgress++;
                if (ramAnimProgress <= getRamProgressTarget(HomeFragment.this)) {
                    getRamArc(HomeFragment.this).setProgress(ramAnimProgress);
                    animHandler.postDelayed(this, 35);
                }
            }
        });
    }

    /**
     * Splits the screen height, minus the status bar and two action bar heights, evenly between
     * the top and bottom layers, then shows the device model line. Requires the fragment's view to
     * exist, because it uses requireView.
     */
    public final void adjustTopLayer() {
        int actionbarsize = Util.actionbarsize(requireActivity());

        // Example: no status bar resource on a 1920-high screen and a 112 px action bar give (1920
        // − 96 − 224) / 2 = 800 px.
        int topLayerHeight = ((BaseActivity.displaymetrics.heightPixels - getStatusBarHeight()) - (actionbarsize * 2)) / 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) requireView().findViewById(R.id.linear_top_layer).getLayoutParams();
        layoutParams.height = topLayerHeight;
        requireView().findViewById(R.id.linear_top_layer).setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) requireView().findViewById(R.id.linear_bottom_layer).getLayoutParams();
        // The bottom layer is 1% of the screen height shorter than the top one; continuing the
        // example, 800 − 19 = 781 px.
        layoutParams2.height = topLayerHeight - (BaseActivity.displaymetrics.heightPixels / 100);
        requireView().findViewById(R.id.linear_bottom_layer).setLayoutParams(layoutParams2);
        // The model name is appended after the R.string.lets text with a single space.
        requireView().findViewById(R.id.tv_device_model).setVisibility(View.VISIBLE);
        ((TextView) requireView().findViewById(R.id.tv_device_model)).setText(getString(R.string.lets) + " " + Build.MODEL);
    }

    // called from adjustTopLayer function
    public int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no dimension with this name, and then the
        // size lookup is skipped.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
        Log.d("height : status ", "" + dimensionPixelSize);
        // Falls back to 5% of the screen height when the lookup failed or gave 0, for example 96
        // px on a 1920-high screen.
        return dimensionPixelSize == 0 ? (BaseActivity.displaymetrics.heightPixels * 5) / 100 : dimensionPixelSize;
    }

    /**
     * Bound by ButterKnife in onCreateView. It hands the package name held in AdHelper to openApp.
     */
    @OnClick(R.id.rlAlarmLink)
    public void onAlarmLinkClicked() {
        openApp(AdHelper.alarmApp);
    }

    /**
     * Routes clicks by view id. Battery saver is checked first and the junk cleaner second (it is
     * handled in the final else). Then come the gauges, the bottom cards and the remaining tiles
     * in nested switches. An id with no case, such as the arrow hint's, reaches the last default
     * and does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_battery_saver) {
            startActivity(new Intent(requireActivity(), BatterySaverActivity.class));
        } else if (id != R.id.rl_junk_cleaner) {
            switch (id) {
                case R.id.arc_ram:
                    startActivity(new Intent(requireActivity(), BoostAnimationScreen.class));
                    return;
                // The storage gauge and the large files card both open SpaceManagerActivity after
                // resetting the social-cleaning flag and the app-wide duplicates data. Only the
                // card adds the "FROM" extra with "TB".
                case R.id.arc_space:
                    GlobalData.fromSocialCleaning = false;
                    App.getInstance().duplicatesData = null;
                    startActivity(new Intent(requireActivity(), SpaceManagerActivity.class));
                    return;
                default:
                    switch (id) {
                        case R.id.bottom_card_app_addiction:
                            // Devices at API 21 or higher get the app usage screen; older ones get
                            // the data usage screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startActivity(new Intent(requireActivity(), AppUsageActivity.class));
                                return;
                            } else {
                                startActivity(new Intent(requireActivity(), DataUsageActivity.class));
                                return;
                            }
                        case R.id.bottom_card_app_organizer:
                            startActivity(new Intent(requireActivity(), AppManagerScreen.class));
                            return;
                        case R.id.bottom_card_cpucooler:
                            startActivity(new Intent(requireActivity(), CpuCoolerAnimationActivity.class));
                            return;
                        case R.id.bottom_card_large_files:
                            GlobalData.fromSocialCleaning = false;
                            App.getInstance().duplicatesData = null;
                            startActivity(new Intent(requireActivity(), SpaceManagerActivity.class).putExtra("FROM", "TB"));
                            return;
                        default:
                            switch (id) {
                                case R.id.rl_phone_boost:
                                    startBoostAnimation();
                                    return;
                                case R.id.rl_secure_browsing:
                                    startActivity(new Intent(requireActivity(), PrivateBrowser.class));
                                    return;
                                // Clears GlobalData.fromSpacemanager before opening the duplicate
                                // settings screen, much as the space entries clear
                                // fromSocialCleaning.
                                case R.id.rl_similar_photos:
                                    GlobalData.fromSpacemanager = false;
                                    startActivity(new Intent(requireActivity(), DuplicacyMidSettings.class));
                                    return;
                                // Util.isHome is cleared here and in the junk cleaner branch;
                                // onViewCreated sets it back to true.
                                case R.id.rl_social_cleaner:
                                    Util.isHome = false;
                                    startActivity(new Intent(requireActivity(), SocialAnimationActivity.class));
                                    return;
                                default:
                                    return;
                            }
                    }
            }
        } else {
            Util.isHome = false;
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(getActivity());

            // Compares the current time in milliseconds, passed as a string, with the value stored
            // under "junccleantime". A new scan starts only when the difference is greater than
            // GlobalData.junccleanPause.
            if (Util.checkTimeDifference("" + System.currentTimeMillis(), sharedPrefUtil.getString("junccleantime")) > GlobalData.junccleanPause) {
                startActivity(new Intent(requireActivity(), JunkScanActivity.class));
                return;
            }
            // Otherwise the result screen opens directly, with extras marking the junk as already
            // cleaned.
            Intent intent = new Intent(requireActivity(), CpuCoolerResultActivity.class);
            intent.putExtra("DATA", "Junk Cleaned");
            intent.putExtra("TYPE", "JUNK_ALLREADY");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached, because the fragment manager adds the
        // returned view itself. ButterKnife fills the @BindView fields and wires the two @OnClick
        // methods. The returned unbinder is released in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        // Unbinds before the view is released. Bound fields must not be used after this point, so
        // the arrow hint, the arc animations and the pending stats are dropped too.
        unbinder.unbind();
        // Both handlers are set during onViewCreated, before this can run: handler directly and
        // progressHandler through updateProgress.
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        ramCalculation.cancel(true);
        super.onDestroyView();
    }

    @OnClick(R.id.rlGameBoosterLink)
    public void onGameBoosterLinkClicked() {
        openApp(AdHelper.gameApp);
    }


    /**
     * onResume runs each time the fragment returns to the foreground, so the subscriber check
     * repeats here. Neither check ever makes the links visible again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (BillingHelper.isSubscriber()) {
            rlAlarmLink.setVisibility(View.GONE);
            rlGameBoosterLink.setVisibility(View.GONE);
        }
    }

    /**
     * The order of steps matters. The pulse ring and the arcs must be found before
     * adjustArcLayouts and updateProgress use them, and handler must exist before the arrow
     * runnable is posted.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NestedScrollView mainLayoutLayer = (NestedScrollView) view.findViewById(R.id.nested_scroll);

        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar_home);

        requireActivity();
        Util.isHome = true;

        pulsator = (PulsatorLayout) view.findViewById(R.id.pulsator);
        ((TextView) requireActivity().findViewById(R.id.tv_title)).setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        adjustTopLayer();
        scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        arrowImage = (ImageView) view.findViewById(R.id.arrow_blink);

        bindArcViews(view);
        adjustArcLayouts();
        // Until the stats task delivers, the fields hold their Java defaults, so this first pass
        // has targets of 0 and the arcs stay empty.
        updateProgress();
        handler = new Handler();

        if (BillingHelper.isSubscriber()) {
            rlAlarmLink.setVisibility(View.GONE);
            rlGameBoosterLink.setVisibility(View.GONE);
        }

        // The first run, 500 ms after view creation, starts a blink. It fades in over 500 ms after
        // a 100 ms offset and plays 9 times, reversing each time, about 4.6 s in all. The run then
        // reposts itself. The second run, 5 s later at about 5.5 s, clears the animation and hides
        // the arrow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (arrowBlinkCount == 0) {
                    arrowImage.setVisibility(View.VISIBLE);
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(500);
                    animation.setStartOffset(100);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(8);
                    arrowImage.startAnimation(animation);
                    arrowBlinkCount++;
                    HomeFragment.getHandler(HomeFragment.this).postDelayed(this, 5000);
                } else {
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);
                }
            }
        }, 500L);


        // Any vertical scroll hides the arrow at once, ahead of the timed hide, and so do reaching
        // the top or the bottom. The bottom test uses the child's height minus the viewport
        // height: a 3000 px child in a 1700 px view ends at scrollY 1300.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);


                }
                if (scrollY < oldScrollY) {
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);

                }

                if (scrollY == 0) {
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);

                }
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    arrowImage.clearAnimation();
                    arrowImage.setVisibility(View.GONE);

                }
            }
        });

        // Returns true for every event and so consumes the touch; the click listener would not
        // fire on its own, so ACTION_UP calls performClick to reach onClick. DOWN falls through to
        // MOVE and highlights the tile with a white icon and white text on the feature background.
        // CANCEL and UP restore the purple text, the white background and an unfiltered icon.
        rl_junk_cleaner.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    junkImgView.setColorFilter(Color.WHITE);
                    junkTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    junkImgView.setColorFilter(null);

                    junkTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                    break;

                case MotionEvent.ACTION_UP: {


                    v.performClick();
                    junkImgView.setColorFilter(null);

                    junkTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;
            }
            return true;
        });


        // Same press highlight and performClick pattern as the junk cleaner tile, applied to the
        // phone boost icon and label.
        rl_phone_boost.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:


                case MotionEvent.ACTION_MOVE:
                    boostImgView.setColorFilter(Color.WHITE);
                    boostTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    boostImgView.setColorFilter(null);

                    boostTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                    break;

                case MotionEvent.ACTION_UP: {


                    v.performClick();
                    boostImgView.setColorFilter(null);

                    boostTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;
            }
            return true;
        });

        // Same pattern for the similar photos tile; its click opens the duplicate settings screen
        // through onClick.
        rl_similar_photos.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    photosImgView.setColorFilter(Color.WHITE);
                    photosTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    photosImgView.setColorFilter(null);

                    photosTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                    break;

                case MotionEvent.ACTION_UP: {


                    v.performClick();
                    photosImgView.setColorFilter(null);

                    photosTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;
            }
            return true;
        });

        // Same pattern for the social cleaner tile.
        rl_social_cleaner.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    socCleaningImgView.setColorFilter(Color.WHITE);
                    socCleaningTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    socCleaningImgView.setColorFilter(null);

                    socCleaningTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                    break;

                case MotionEvent.ACTION_UP: {

                    v.performClick();
                    socCleaningImgView.setColorFilter(null);

                    socCleaningTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;
            }
            return true;
        });

        // Same pattern for the battery saver tile, which onClick checks first.
        rl_battery_saver.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    batteryImgView.setColorFilter(Color.WHITE);
                    batteryTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    batteryImgView.setColorFilter(null);

                    batteryTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));
                    break;

                case MotionEvent.ACTION_UP: {


                    v.performClick();
                    batteryImgView.setColorFilter(null);

                    batteryTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;
            }
            return true;
        });

        // Same pattern for the secure browsing tile.
        rl_secure_browsing.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    browsingImgView.setColorFilter(Color.WHITE);
                    browsingTxtView.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_feature_background));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    browsingImgView.setColorFilter(null);

                    browsingTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                    break;

                case MotionEvent.ACTION_UP: {

                    v.performClick();
                    browsingImgView.setColorFilter(null);

                    browsingTxtView.setTextColor(getResources().getColor(R.color.color_purple_text));
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                break;

            }
            return true;
        });

        // These registrations are what the touch listeners' performClick calls reach.
        view.findViewById(R.id.rl_junk_cleaner).setOnClickListener(this);
        view.findViewById(R.id.rl_battery_saver).setOnClickListener(this);

        view.findViewById(R.id.rl_social_cleaner).setOnClickListener(this);
        view.findViewById(R.id.rl_similar_photos).setOnClickListener(this);
        view.findViewById(R.id.rl_phone_boost).setOnClickListener(this);

        view.findViewById(R.id.rl_secure_browsing).setOnClickListener(this);

        view.findViewById(R.id.bottom_card_large_files).setOnClickListener(this);
        view.findViewById(R.id.bottom_card_cpucooler).setOnClickListener(this);
        view.findViewById(R.id.bottom_card_app_addiction).setOnClickListener(this);
        view.findViewById(R.id.bottom_card_app_organizer).setOnClickListener(this);
        ramArc.setOnClickListener(this);
        storageArc.setOnClickListener(this);
        // The arrow hint gets the listener too, but onClick has no case for its id.
        arrowImage.setOnClickListener(this);
        Util.isHome = true;

        // The callback reads the result array by position: 0 is the RAM percent, 1 the storage
        // percent, 2 the storage total, 3 the storage used and 4 the RAM used text. Both percents
        // go through Integer.parseInt, which throws NumberFormatException for non-numeric text.
        ramCalculation = new RamCalculation(getActivity()) {
            @Override
            public void onPostExecute(String[] strings) {
                setRamPercent(HomeFragment.this,(long)Integer.parseInt(strings[0]));
                setStoragePercent(HomeFragment.this,Integer.parseInt(strings[1]));
                setStorageUsed(HomeFragment.this,strings[3]);
                setStorageTotal(HomeFragment.this,strings[2]);
                setRamUsed(HomeFragment.this,strings[4]);
                // Runs only after all five fields are set, so updateProgress sees one consistent
                // set of values.
                refreshStats(HomeFragment.this);

            }
        };
        // Started last, once all views and handlers exist, because its callback drives
        // updateProgress on them.
        ramCalculation.execute(new String[0]);

    }

    /**
     * The package name is first passed through UMLDecoder.decMsg; if that throws, the name is used
     * as passed. An installed package is started through its launch intent. Anything else opens
     * the store's details page for that id in a viewing activity.
     */
    public final void openApp(String appActualPkgName) {
        try {
            appActualPkgName = UMLDecoder.decMsg(appActualPkgName);
        } catch (Throwable e1) {
        }
        if (AdHelper.appInstalledOrNot(appActualPkgName)) {
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(appActualPkgName);
            startActivity(intent);
        } else {
            String url = "https://play.google.com/store/apps/details?id=" + appActualPkgName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Must run before adjustArcLayouts and updateProgress, because both use the two gauges.
     */
    public final void bindArcViews(View view) {
        ramArc = view.findViewById(R.id.arc_ram);
        storageArc = view.findViewById(R.id.arc_space);
        ImageView imageView = view.findViewById(R.id.image_ad);

    }

}
