/*
 * Gives the owning RewardLoadTask's listener BillingResults.REWARD_ERROR_RESULT whenever run.
 */
package billing.tasks;

public final class RewardErrorNotifier implements Runnable {

    public final RewardLoadTask task;

    public RewardErrorNotifier(RewardLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.listener.onRewardResponse(BillingResults.REWARD_ERROR_RESULT);
    }
}
