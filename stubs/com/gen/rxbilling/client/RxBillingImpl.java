// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.client;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gen.rxbilling.connection.BillingClientFactory;

import io.reactivex.Single;

import java.util.List;

/** Asks a client from the factory's connection; the stand-in client answers from its store. */
public class RxBillingImpl implements RxBilling {
    private final BillingClientFactory billingFactory;

    public RxBillingImpl(BillingClientFactory billingFactory) {
        this.billingFactory = billingFactory;
    }

    @Override
    public Single<List<Purchase>> getPurchases(String skuType) {
        return billingFactory.createBillingFlowable().firstOrError().map(client -> client.queryPurchases(skuType));
    }

    @Override
    public Single<List<SkuDetails>> getSkuDetails(SkuDetailsParams params) {
        return billingFactory.createBillingFlowable().firstOrError().map(client -> client.querySkuDetails(params));
    }
}
