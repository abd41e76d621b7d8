/*
 * Fills a banner container with one of four views: a promotion banner for one of two other apps,
 * an Audience Network native ad, or a subscription (pro) banner. loadLinkBanner picks a random
 * check order. The two loadBanner…First methods then decode two stored package names and test
 * which ones are installed, and they request the native ad only when both are installed. The
 * native ad path reads its placement id from the server config into the shared static fbAdSpaceId,
 * which initFb needs set before it runs. It falls back to the pro banner when the id is empty or
 * loading fails, and every loader clears the container before adding its own view.
 */
package com.zenrivik.cleanupmaster.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.galravia.bla.llib.UMLDecoder;
import com.galravia.bla.llib.UMLGs;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.billing.BillingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdHelper {
    /**
     * Encoded package name; both loadBanner…First methods decode it with UMLDecoder.decMsg before
     * checking whether it is installed or building a store link from it.
     */
    public static String alarmApp = "" +
            "WWHLDWGIGOF1H7xDsuzdg+lwJDGUija/uIGbPU1lXJBk06jOGMdkqlwADSPMrMnlbfq7C3OVWXuM\n" +
            "    gL+6dbLfEr3y9AbVlPCEHpwxxndSj0oWb9FwE7k+qsnjMCfjk1NY2HGA8eLLuhWnWaH8jfuUFg==";
    public static String gameApp = "" +
            "jOaowX7x64jx+5pg5+qugrAha3kTzCOUMwNXEqPvNffxS2kZl5EaOKJBunczzhNsMv3FsLRBPMS/\n" +
            "    JAhXAJnIydxtmwPf1awe/m2c/tPrTQ7/irvHiot/t0sJ6M+97r8gvaCT9L8cTCjPzIWYkrzGog==";

    /**
     * When true, addNativeWidgetFacebookBanner registers a fixed test device with AdSettings
     * before each load.
     */
    public static boolean testMode = false;

    /**
     * Initializes the Audience Network SDK only once a placement id is stored in fbAdSpaceId; with
     * a null or empty id the call does nothing, so callers must set the id first.
     */
    static public void initFb() {
        if (fbAdSpaceId != null && fbAdSpaceId.length() > 0)
            AudienceNetworkAds.initialize(App.getContext());

    }

    /**
     * Inflates the game booster layout without attaching it, then swaps it in as the container's
     * only child; tapping its frame opens the store page for appUrl.
     */
    static public void loadGameBoosterBanner(ViewGroup viewGroup, String appUrl) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View root = inflater.inflate(R.layout.game_booster_banner, viewGroup, false);
        viewGroup.removeAllViews();
        viewGroup.addView(root);
        View flGameBoosterBanner = viewGroup.findViewById(R.id.flGameBoosterBanner);
        flGameBoosterBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStore(viewGroup.getContext(), appUrl);
            }
        });
    }

    /**
     * Checks the game app first. If it is missing, the alarm banner is shown; if it is installed
     * but the alarm app is not, the game booster banner is shown; only with both installed is a
     * native ad requested.
     */
    static public void loadBannerGameFirst(ViewGroup viewGroup) {

        String alarmAppUrl = "";
        String appUrl = "";
        // A decoding failure is swallowed, so the names keep their initial values and the install
        // checks below still run.
        try {
            appUrl = UMLDecoder.decMsg(gameApp);
            alarmAppUrl = UMLDecoder.decMsg(alarmApp);
        } catch (Throwable ignore) {
        }
        boolean status = appInstalledOrNot(appUrl);
        boolean statusAlarm = appInstalledOrNot(alarmAppUrl);

        if (status) {
            if (statusAlarm) {
                addNativeWidgetFacebookBanner(viewGroup);
            } else {
                loadGameBoosterBanner(viewGroup, alarmAppUrl);
            }
        } else {
            loadAlarmBanner(viewGroup, appUrl);
        }
    }

    /**
     * Mirror of loadBannerGameFirst with the alarm app checked first; the native ad is requested
     * only when both apps are installed.
     */
    static public void loadBannerAlarmFirst(ViewGroup viewGroup) {
        String alarmAppUrl = "";
        String appUrl = "";
        try {
            alarmAppUrl = UMLDecoder.decMsg(alarmApp);
            appUrl = UMLDecoder.decMsg(gameApp);
        } catch (Throwable ignore) {
        }
        boolean status = appInstalledOrNot(alarmAppUrl);
        boolean statusGame = appInstalledOrNot(appUrl);
        if (status) {
            if (statusGame) {
                addNativeWidgetFacebookBanner(viewGroup);
            } else {
                loadAlarmBanner(viewGroup, appUrl);
            }
        } else {
            loadGameBoosterBanner(viewGroup, alarmAppUrl);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false; any other exception propagates.
     */
    public static boolean appInstalledOrNot(String uri) {
        PackageManager pm = App.getContext().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    public static void openAppStore(Context context, String appUrl) {
        openPlayStoreLink(context, appUrl);
    }


    /**
     * Builds a Play Store details URL from the package name and opens it with ACTION_VIEW;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
     */
    public static void openPlayStoreLink(Context context, String appPackageName) {
        String appUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setData(Uri.parse(appUrl));
        context.startActivity(myIntent);
    }

    public static String fbAdSpaceId;

    /**
     * Picks one of the two check orders with equal chance, so across calls either promotion can be
     * the one tried first.
     */
    public static void loadLinkBanner(ViewGroup viewGroup) {
        if (new Random().nextBoolean()) {
            loadBannerAlarmFirst(viewGroup);
        } else {
            loadBannerGameFirst(viewGroup);
        }
    }


    public static void addNativeWidgetFacebookBanner(ViewGroup viewGroup) {
        // Re-reads the placement id on every call, so a change in the server config takes effect
        // on the next banner.
        fbAdSpaceId = UMLGs.getServerConfig().getFb_ad_space_uml();
        if (fbAdSpaceId == null || fbAdSpaceId.isEmpty()) {
            viewGroup.removeAllViews();
            loadProBanner(viewGroup);
        } else {
            initFb();

            // The listener below compares its callbacks against this instance, which is why it is
            // final and captured.
            final NativeAd nativeAd = new NativeAd(App.getContext(), fbAdSpaceId);

            NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Any load error replaces whatever the container holds with the pro banner.
                    loadProBanner(viewGroup);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (ad != null) {
                        // Ignores callbacks for any other ad object; a null ad is ignored too,
                        // leaving the container unchanged.
                        if (nativeAd != ad) {
                            return;
                        }
                        viewGroup.setBackground(null);
                        onFbNativeBannerLoaded(nativeAd, viewGroup);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            };
            if (testMode) {
                AdSettings.addTestDevice("62a70dd7-0782-4036-bf9f-035e498cbad2");
            }
            // Starts the asynchronous load; the container only changes later, from onAdLoaded or
            // onError.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
        }
    }

    /**
     * Same pattern as loadGameBoosterBanner with the alarm layout: inflate, replace all children,
     * and open appUrl's store page on tap.
     */
    public static void loadAlarmBanner(ViewGroup viewGroup, String appUrl) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View root = inflater.inflate(R.layout.alarm_banner, viewGroup, false);
        viewGroup.removeAllViews();
        viewGroup.addView(root);
        View flAlarmBanner = viewGroup.findViewById(R.id.flAlarmBanner);
        flAlarmBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStore(viewGroup.getContext(), appUrl);
            }
        });
    }

    public static void onFbNativeBannerLoaded(NativeAd nativeAd, ViewGroup bannerContainer) {
        // Detaches any earlier view binding from this ad before it is registered again on the
        // fresh layout below.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(bannerContainer.getContext());
        View adView = inflater.inflate(R.layout.fb_native_banner, bannerContainer, false);
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        NativeAdLayout nativeAdLayout = adView.findViewById(R.id.parent);

        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon_banner);


        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action_banner);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title_banner);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container_banner);
        // The ad options view is built against the NativeAdLayout found in the inflated layout and
        // becomes the only child of its container.
        AdOptionsView adOptionsView = new AdOptionsView(bannerContainer.getContext(), nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView);

        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body_banner);
        nativeAdBody.setText(nativeAd.getAdBodyText());

        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label_banner);
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_add_media);

        // Only the title and call-to-action button are passed as clickable; the media view and
        // icon are handed to the SDK for the ad's assets.
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
        bannerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fallback when no native ad can be shown: a banner whose tap opens the subscription screen
     * using the application context.
     */
    public static void loadProBanner(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View root = inflater.inflate(R.layout.pro_banner, viewGroup, false);
        viewGroup.removeAllViews();
        viewGroup.addView(root);
        View openSubscriptionActivity = viewGroup.findViewById(R.id.openSubscriptionActivity);
        openSubscriptionActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingHelper.openSubscriptionActivity(App.getContext());
            }
        });
    }
}
