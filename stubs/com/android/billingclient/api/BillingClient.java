// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client answers unpaid: its store holds no purchases and no SKU details until a test's own
 * call adds them.
 */
public abstract class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ERROR = 6;
    }

    public static final List<Purchase> INAPP_PURCHASES = new CopyOnWriteArrayList<>();
    public static final List<Purchase> SUBS_PURCHASES = new CopyOnWriteArrayList<>();
    public static final List<SkuDetails> SKU_DETAILS = new CopyOnWriteArrayList<>();

    /** The purchases of the given type held in the store. */
    public List<Purchase> queryPurchases(String skuType) {
        // A bare list here; the Play library returns a PurchasesResult that also holds a response
        // code.
        return new ArrayList<>(SkuType.SUBS.equals(skuType) ? SUBS_PURCHASES : INAPP_PURCHASES);
    }

    /**
     * The stored SKU details of the requested type whose id is in the requested list. With none in
     * the store there is no Play service to ask, so the query fails.
     */
    public List<SkuDetails> querySkuDetails(SkuDetailsParams params) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : SKU_DETAILS) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("No Play billing service: no SKU details");
        }
        return found;
    }
}
