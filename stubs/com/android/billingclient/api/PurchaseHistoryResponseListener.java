// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    /** The list is null when the query failed. */
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
