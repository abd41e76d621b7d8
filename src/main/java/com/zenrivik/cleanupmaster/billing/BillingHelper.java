/*
 * Holds static billing helpers: product id constants, a check of whether a given product id
 * appears in a purchase list, a check of whether the current user has any of five bought flags
 * set, and launchers for the offer screen, the subscription screen or one of three trial screens.
 * Each launcher sets FLAG_ACTIVITY_NEW_TASK, so it can be called with a context that is not an
 * Activity.
 */
package com.zenrivik.cleanupmaster.billing;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.pro.FirstTrialActivity;
import com.zenrivik.cleanupmaster.pro.OfferActivity;
import com.zenrivik.cleanupmaster.pro.SecondTrialActivity;
import com.zenrivik.cleanupmaster.pro.SubscriptionActivity;
import com.zenrivik.cleanupmaster.pro.ThirdTrialActivity;

import java.util.List;
import java.util.Random;

public class BillingHelper {

    /**
     * Product ids that isActive compares, ignoring case, against Purchase.getSku().
     */
    public static final String SUBSCRIBE_MONTH = "subscribe_month";
    public static final String SUBSCRIBE_WEEK = "subscribe_week";
    public static final String SUBSCRIBE_YEAR = "subscribe_year";
    public static final String SUBSCRIBE_YEAR_TRIAL = "subscribe_year_trial";
    public static final String SUBSCRIBE_OFFER = "subscribe_offer";
    public static final String API_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Scans every purchase without stopping early and returns true if any SKU equals subName
     * ignoring case, or false for an empty list; for example, "subscribe_week" matches a purchase
     * whose SKU is "SUBSCRIBE_WEEK".
     */
    public static boolean isActive(final String subName, final List<Purchase> purchaseList) {
        boolean isSub = false;
        for (final Purchase purchase : purchaseList) {
            if (subName.equalsIgnoreCase(purchase.getSku())) {
                isSub = true;
            }
        }
        return isSub;
    }

    /**
     * Fetches App.getCurrentUser() again for each flag and stops at the first flag that is true.
     */
    public static boolean isSubscriber() {
        return App.getCurrentUser().isBasicBuy() || App.getCurrentUser().isStartBuy() || App.getCurrentUser().isSuperBuy() || App.getCurrentUser().isOfferBuy() || App.getCurrentUser().isSuperTrialBuy();
    }
    public static void openOfferActivity(final Context context) {
        Intent intent = new Intent(context, OfferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSubscriptionActivity(final Context context) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTrialActivity(final Context context) {
        // nextInt(3) yields 0, 1 or 2, so each call starts exactly one of the three trial screens
        // with equal chance.
        switch (new Random().nextInt(3)) {
            case 0:
                Intent oneIntent = new Intent(context, FirstTrialActivity.class);
                oneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(oneIntent);
                break;
            case 1:
                Intent twoIntent = new Intent(context, SecondTrialActivity.class);
                twoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(twoIntent);
                break;
            case 2:
                Intent threeIntent = new Intent(context, ThirdTrialActivity.class);
                threeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(threeIntent);
                break;
        }
    }
}
