/*
 * Reports a failed acknowledge call. Run logs the exception as a warning under the "BillingClient"
 * tag, then gives the owning task's listener BillingResults.ACKNOWLEDGE_ERROR_RESULT, whatever the
 * exception's type.
 */
package billing.tasks;

import com.android.billingclient.util.BillingHelper;

public final class AcknowledgeErrorNotifier implements Runnable {

    public final AcknowledgeTask task;
    public final Exception exception;

    public AcknowledgeErrorNotifier(AcknowledgeTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // String.valueOf turns a null exception into the text "null" instead of throwing. The
        // builder's extra 32 characters are exactly the length of the fixed prefix.
        String exceptionText = String.valueOf(exception);
        BillingHelper.logWarn("BillingClient", new StringBuilder(exceptionText.length() + 32).append("Error acknowledge purchase; ex: ").append(exceptionText).toString());
        task.listener.onAcknowledgePurchaseResponse(BillingResults.ACKNOWLEDGE_ERROR_RESULT);
    }
}
