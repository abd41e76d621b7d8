// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
