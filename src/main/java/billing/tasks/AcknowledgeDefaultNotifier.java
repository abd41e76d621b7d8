/*
 * Reports a fixed outcome to an acknowledge listener without any billing call. Each run passes
 * BillingResults.DEFAULT_RESULT to the listener captured at construction, whatever the purchase or
 * response.
 */
package billing.tasks;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;

public final class AcknowledgeDefaultNotifier implements Runnable {
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeDefaultNotifier(BillingClientImpl client, AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onAcknowledgePurchaseResponse(BillingResults.DEFAULT_RESULT);
    }
}
