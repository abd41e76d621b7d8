package billing.tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * The fixed results the tasks report when no answer comes from the billing service.
 */
public final class BillingResults {

    /** A request that timed out before an answer came. */
    public static final BillingResult DEFAULT_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).setDebugMessage("The request timed out.").build();

    /** The acknowledge call failed with an exception. */
    public static final BillingResult ACKNOWLEDGE_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("The billing service is disconnected.").build();

    /** The reward request failed with an exception. */
    public static final BillingResult REWARD_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("The reward request failed.").build();

    /**
     * Holds only shared constants, so the private constructor keeps it from being instantiated.
     * Each result is built once, and every caller gets that same instance.
     */
    private BillingResults() {
    }
}
