/*
 * Gives a purchase-history listener BillingResults.DEFAULT_RESULT with null as the second
 * argument, without consulting the client. Any listener it reaches must therefore accept a null
 * second argument.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

public final class PurchaseHistoryErrorNotifier implements Runnable {

    public final PurchaseHistoryResponseListener listener;

    public PurchaseHistoryErrorNotifier(BillingClientImpl client, PurchaseHistoryResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onPurchaseHistoryResponse(BillingResults.DEFAULT_RESULT, null);
    }
}
