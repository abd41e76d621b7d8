/*
 * Delivers a purchase-history outcome already fetched by PurchaseHistoryTask. Run passes
 * historyResult.a() and historyResult.b(), in that order, as the two arguments of the listener's
 * onPurchaseHistoryResponse.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;

public final class PurchaseHistoryDelivery implements Runnable {

    public final PurchaseHistoryTask task;
    public final BillingClientImpl.b_2 historyResult;

    public PurchaseHistoryDelivery(PurchaseHistoryTask task, BillingClientImpl.b_2 historyResult) {
        this.task = task;
        this.historyResult = historyResult;
    }

    @Override
    public final void run() {
        task.listener.onPurchaseHistoryResponse(historyResult.a(), historyResult.b());
    }
}
