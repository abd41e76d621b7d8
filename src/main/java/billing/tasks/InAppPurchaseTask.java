/*
 * Requests an in-app purchase for one sku. call returns whatever zzb yields on the object from
 * BillingClientImpl.c, given 7, the client's package name, the sku and BillingClientImpl.g of the
 * client.
 */
package billing.tasks;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

public final class InAppPurchaseTask implements Callable {

    public final BillingClientImpl client;
    public final String sku;

    public InAppPurchaseTask(BillingClientImpl client, String sku) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public final Object call() throws Exception {
        return BillingClientImpl.c(client).zzb(7, BillingClientImpl.b(client).getPackageName(), this.sku, BillingClientImpl.g(client));
    }
}
