/*
 * Holds a BillingResult already built by RewardLoadTask and, when run, passes that same object to
 * the task's reward listener.
 */
package billing.tasks;

import com.android.billingclient.api.BillingResult;

public final class RewardResultNotifier implements Runnable {

    public final RewardLoadTask task;
    public final BillingResult result;

    public RewardResultNotifier(RewardLoadTask task, BillingResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.listener.onRewardResponse(result);
    }
}
