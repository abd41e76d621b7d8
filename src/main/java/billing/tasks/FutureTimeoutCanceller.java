/*
 * Cancels a still-pending future, interrupting it, then logs a warning and runs an optional
 * fallback. If the future has already completed or been cancelled, run does nothing, so the
 * fallback runs only when the future was still pending at the check.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.util.BillingHelper;

import java.util.concurrent.Future;

public final class FutureTimeoutCanceller implements Runnable {

    public final Future future;

    public final Runnable task;

    public FutureTimeoutCanceller(BillingClientImpl billingClient, Future future, Runnable task) {
        this.future = future;
        this.task = task;
    }

    @Override
    public final void run() {
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            BillingHelper.logWarn("BillingClient", "Async task is taking too long, cancel it!");
            // A null fallback is allowed; the cancel and the warning still happen.
            if (task != null) {
                task.run();
            }
        }
    }
}
