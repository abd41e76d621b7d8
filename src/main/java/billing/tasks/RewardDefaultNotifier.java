/*
 * Reports BillingResults.DEFAULT_RESULT to a reward listener without any billing call. The
 * listener captured at construction is the only state run uses.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.RewardResponseListener;

public final class RewardDefaultNotifier implements Runnable {

    public final RewardResponseListener listener;

    public RewardDefaultNotifier(BillingClientImpl client, RewardResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onRewardResponse(BillingResults.DEFAULT_RESULT);
    }
}
