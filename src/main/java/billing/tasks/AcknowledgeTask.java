/*
 * Acknowledges a purchase when executed as a Callable. acknowledgePurchase sends the package name,
 * the purchase token and an extras bundle through zzd on the object from BillingClientImpl.c, and
 * it never invokes the listener directly. The outcome is wrapped in a Runnable and handed to
 * BillingClientImpl.a with the client: AcknowledgeResultNotifier on success, or
 * AcknowledgeErrorNotifier on any exception.
 */
package billing.tasks;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.util.BillingHelper;

import java.util.concurrent.Callable;

public final class AcknowledgeTask implements Callable {

    public final BillingClientImpl client;
    public final AcknowledgePurchaseParams params;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTask(BillingClientImpl client, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    public final Void acknowledgePurchase() {
        Bundle acknowledgeResponse;
        try {
            // The extras are built inside the try as well, so a failure while building them is
            // also reported through AcknowledgeErrorNotifier rather than thrown from call.
            acknowledgeResponse = BillingClientImpl.c(client).zzd(9,
                    BillingClientImpl.b(client).getPackageName(), params.getPurchaseToken(),
                    BillingHelper.constructExtraParamsForAcknowledgePurchase(params, BillingClientImpl.f(client)));

        } catch (Exception e) {
            BillingClientImpl.a(client, new AcknowledgeErrorNotifier(this, e));
            return null;
        }

        int responseCode = BillingHelper.getResponseCodeFromBundle(acknowledgeResponse, "BillingClient");
        String debugMessage = BillingHelper.getDebugMessageFromBundle(acknowledgeResponse, "BillingClient");
        BillingClientImpl.a(client, new AcknowledgeResultNotifier(this, responseCode, debugMessage));
        // Both paths return null, so the outcome reaches callers only through the listener.
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return acknowledgePurchase();
    }
}
