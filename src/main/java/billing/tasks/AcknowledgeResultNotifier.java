/*
 * Holds a response code and debug message read from an acknowledge response. When run, it builds
 * them into a BillingResult for the owning AcknowledgeTask's listener.
 */
package billing.tasks;

import com.android.billingclient.api.BillingResult;

public final class AcknowledgeResultNotifier implements Runnable {

    public final AcknowledgeTask task;
    public final int responseCode;
    public final String debugMessage;

    public AcknowledgeResultNotifier(AcknowledgeTask task, int responseCode, String debugMessage) {
        this.task = task;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public final void run() {
        // The result is built only at run time, so the listener gets a new object holding exactly
        // the two stored values.
        task.listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(responseCode)
                .setDebugMessage(debugMessage).build());
    }
}
