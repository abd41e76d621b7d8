/*
 * Requests a subscription purchase. call returns whatever zzb yields on the object from
 * BillingClientImpl.c, given 8, the client's package name, the sku, the fixed product type "subs"
 * and the caller's extras bundle.
 */
package billing.tasks;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

public final class SubsPurchaseTask implements Callable {

    public final BillingClientImpl client;
    public final String sku;
    public final Bundle extras;

    public SubsPurchaseTask(BillingClientImpl client, String sku, Bundle extras) {
        this.client = client;
        this.sku = sku;
        this.extras = extras;
    }

    @Override
    public final Object call() throws Exception {
        return BillingClientImpl.c(client).zzb(8, BillingClientImpl.b(client).getPackageName(), sku, "subs", extras);
    }
}
