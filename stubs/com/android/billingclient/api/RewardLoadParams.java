// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

public final class RewardLoadParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
