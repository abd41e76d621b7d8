/*
 * Fetches purchase history for one product type and passes the outcome on. call gets a result from
 * BillingClientImpl.b(client, productType), wraps it in PurchaseHistoryDelivery, hands that to
 * BillingClientImpl.a and returns null.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.concurrent.Callable;

public final class PurchaseHistoryTask implements Callable {
    public final BillingClientImpl client;
    public final String productType;
    public final PurchaseHistoryResponseListener listener;

    public PurchaseHistoryTask(BillingClientImpl client, String productType, PurchaseHistoryResponseListener listener) {
        this.client = client;
        this.productType = productType;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        // There is no catch here, so an exception from this fetch leaves call to its executor, and
        // this task never calls the listener.
        BillingClientImpl.b_2 historyResult = BillingClientImpl.b(client, productType);
        BillingClientImpl.a(client, new PurchaseHistoryDelivery(this, historyResult));
        return null;
    }
}
