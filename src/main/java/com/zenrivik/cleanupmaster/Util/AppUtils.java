/*
 * Holds the app's support, store and legal links and its subscription disclosure text, and builds
 * the Intents that open them. The two ad helpers read BillingHelper's subscriber state:
 * non-subscribers get an ad loaded into the given container, subscribers get the container hidden.
 * makePrivacyUnderline turns phrases inside a disclosure text into underlined links whose click
 * handlers start the privacy, terms or cancellation Intents built further down.
 */
package com.zenrivik.cleanupmaster.Util;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;

import com.galravia.bla.llib.UMLWidgets;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.billing.BillingHelper;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static final String gPlayPackage = "com.android.vending";
    public static final String developersName = "Sample Studio";
    public static final String ourAppsUrl = "https://play.google.com/store/apps/developer?id=" + developersName;
    public static final String ourEmail = "support@mail.example";
    public static final String ourSiteUrl = "http://appsite.example/";
    public static final String privacyPolicyUrl = "http://appsite.example/PrivacyPolicy.php";
    public static final String ourTermsSite = "http://appsite.example//terms.php";
    public static final String purchaseCancelSite = "https://support.google.com/googlenews/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en";
    
    public static final String subscriptionString = "Payment will be charged to your Google Play Account at confirmation of purchase. Subscriptions auto-renew before the end of the current period, unless canceled 24-hours in advance, and the cancellation takes effect at the end of the current period. You can cancel subscriptions at any time in Subscriptions on Google Play.";
    /**
     * Takes a number shown with two decimals and two strings, e.g. (4.5, "USD", "/month") gives
     * "4.50 USD/month".
     */
    public static final String priceFormat = "%.2f %s%s";
    /**
     * These three fields call App.getContext() in the static initialiser, so the App context must
     * already be available the first time anything in AppUtils is touched.
     */
    public static final String feedBackText = App.getContext().getString(R.string.app_full_name);
    public static final String appName = App.getContext().getPackageName();
    public static final String gPlayAppUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
    /**
     * trialString and offerString each take one %s for the price text, filled by the two getters
     * below; autoPayText instead needs a float, a currency and a period.
     */
    public static final String trialString = "The first 3 days of trial usage are FREE, then %s automatically. By using the app you agree to our Privacy Policy & to our Terms and Conditions. Cancel any time in Subscriptions on Google Play.";
    public static final String offerString = "The first 3 days of trial usage are FREE, then %s automatically. Cancel at any time in Subscriptions on Google Play.";
    public static final String autoPayText = "FREE 3 days, then %.2f %s every %s automatically";

    public static String getOfferAutoPayString(String price) {
        return String.format(offerString, price);
    }

    public static String getTrialAutoPayString(String price) {
        return String.format(trialString, price);
    }

    /**
     * The view must be a ViewGroup or the casts throw ClassCastException; for subscribers it is
     * hidden instead of filled.
     */
    public static void checkBanner(View view) {
        if (!BillingHelper.isSubscriber()) {
            // random is 1..100: 81..100 (20%) loads the pro banner, 61..80 (20%) the link banner,
            // 1..60 (60%) the native widget banner; e.g. 75 gives the link banner.
            int random = new Random().nextInt(100) + 1;
            if (random > 80)
                AdHelper.loadProBanner((ViewGroup) view);
            else if (random > 60)
                AdHelper.loadLinkBanner((ViewGroup) view);
            else
                AdHelper.addNativeWidgetFacebookBanner((ViewGroup) view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void checkNative(View view) {
        if (!BillingHelper.isSubscriber()) {
            UMLWidgets.createFacebookNative_uml((ViewGroup) view);

        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Each entry is lowercased and compiled as a regular expression, so regex metacharacters in it
     * act as pattern syntax, not literal text.
     */
    public static SpannableString makePrivacyUnderline(CharSequence text, final List<String> stringsToUl) {
        String lowerText = text.toString().toLowerCase();
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < stringsToUl.size(); i++) {
            final String strToUl = stringsToUl.get(i).toLowerCase();
            Pattern pattern = Pattern.compile(strToUl);
            Matcher matcher = pattern.matcher(lowerText);
            int start = 0;
            int end = 0;
            // The loop keeps only the last match; with no match start and end stay 0, so the spans
            // cover an empty range at index 0.
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }

            spannable.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            if (strToUl.contains("privacy"))
                                textView.getContext().startActivity(AppUtils.openPrivacyPolicySite());
                            else if (strToUl.contains("terms")) {
                                textView.getContext().startActivity(AppUtils.openTermsOfUse());
                            } else if (strToUl.contains("cancel")) {
                                textView.getContext().startActivity(AppUtils.openPurchaseCancelSite());
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new UnderlineSpan(), start, end, 0);
        }
        return spannable;
    }

    //send email
    public static Intent sendMail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ourEmail});
        i.putExtra(Intent.EXTRA_SUBJECT, feedBackText);
        i.setType("text/html");
        return Intent.createChooser(i, "Send email to...");
    }

    public static Intent openMainSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ourSiteUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent shareOnGPlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(gPlayAppUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * setPackage limits resolution to the Play Store app, so starting this Intent throws
     * ActivityNotFoundException where that app is absent; unlike the site Intents it sets no
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent openGPlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ourAppsUrl));
        intent.setPackage(gPlayPackage);
        return intent;
    }

    public static Intent openPrivacyPolicySite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent openTermsOfUse() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ourTermsSite));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Sets no FLAG_ACTIVITY_NEW_TASK; makePrivacyUnderline starts it from the clicked view's
     * context.
     */
    public static Intent openPurchaseCancelSite() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseCancelSite));
    }

    /**
     * Returned without a chooser; the subject is appName, which holds the package name, and the
     * text carries the Play Store link.
     */
    public static Intent shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download application: " + gPlayAppUrl);
        return shareIntent;
    }

}
