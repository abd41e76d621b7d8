/*
 * Requests a rewarded SKU for the params' SkuDetails and reports back only through wrapped
 * Runnables. queryRewardedSku builds an extras bundle and calls zza on the object from
 * BillingClientImpl.c. It wraps the outcome in RewardResultNotifier, or in RewardErrorNotifier
 * when that call throws, and passes either one to BillingClientImpl.a. call runs queryRewardedSku
 * and returns its null.
 */
package billing.tasks;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.RewardLoadParams;
import com.android.billingclient.api.RewardResponseListener;
import com.android.billingclient.util.BillingHelper;

import java.util.concurrent.Callable;

public final class RewardLoadTask implements Callable {

    public final BillingClientImpl client;
    public final RewardLoadParams params;
    public final RewardResponseListener listener;

    public RewardLoadTask(BillingClientImpl client, RewardLoadParams params, RewardResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    public final Void queryRewardedSku() {
        // These extras are built outside the try, so an exception here leaves call unreported to
        // the listener, unlike a failure of the request below.
        Bundle extraParams = BillingHelper.constructExtraParamsForLoadRewardedSku(params.getSkuDetails().b(),
                BillingClientImpl.d(client), BillingClientImpl.e(client), BillingClientImpl.f(client));

        Bundle rewardResponse;
        try {
            rewardResponse = BillingClientImpl.c(this.client).zza(6, BillingClientImpl.b(this.client).getPackageName(), this.params.getSkuDetails().getSku(),
                            this.params.getSkuDetails().getType(), null, extraParams);
        }
        catch (Exception e) {
            // Unlike the acknowledge path, the exception is not logged before the error result is
            // posted.
            BillingClientImpl.a(this.client, new RewardErrorNotifier(this));
            return null;
        }

        // The response code and debug message both come from the returned bundle. They are packed
        // into one BillingResult here, before the hand-off.
        BillingResult result = BillingResult.newBuilder().setResponseCode(BillingHelper.getResponseCodeFromBundle(rewardResponse, "BillingClient"))
                .setDebugMessage(BillingHelper.getDebugMessageFromBundle(rewardResponse, "BillingClient")).build();

        BillingClientImpl.a(this.client, new RewardResultNotifier(this, result));
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return queryRewardedSku();
    }
}
