// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.util;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;

/** Builds the extra-params bundles of service calls and reads their response bundles. */
public final class BillingHelper {
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String DEBUG_MESSAGE = "DEBUG_MESSAGE";
    private static final String LIBRARY_VERSION = "playBillingLibraryVersion";

    private BillingHelper() {
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static Bundle constructExtraParamsForAcknowledgePurchase(AcknowledgePurchaseParams params, String versionName) {
        Bundle extraParams = new Bundle();
        extraParams.putString(LIBRARY_VERSION, versionName);
        return extraParams;
    }

    public static Bundle constructExtraParamsForLoadRewardedSku(String rewardToken, int childDirected, int underAgeOfConsent, String versionName) {
        Bundle extraParams = new Bundle();
        extraParams.putString(LIBRARY_VERSION, versionName);
        extraParams.putString("rewardToken", rewardToken);
        extraParams.putInt("childDirected", childDirected);
        extraParams.putInt("underAgeOfConsent", underAgeOfConsent);
        return extraParams;
    }

    /** The response code in the bundle: OK (0) when absent, ERROR when the bundle is missing or the value is not an int. */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "No response bundle");
            return BillingClient.BillingResponseCode.ERROR;
        }
        if (!bundle.containsKey(RESPONSE_CODE)) {
            return 0;
        }
        return bundle.getInt(RESPONSE_CODE, BillingClient.BillingResponseCode.ERROR);
    }

    /** The debug message in the bundle, or "" when there is none. */
    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "No response bundle");
            return "";
        }
        String message = bundle.getString(DEBUG_MESSAGE);
        return message == null ? "" : message;
    }
}
