// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.connection;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

/** Connects a billing client; the stand-in client is ready at once. */
public class BillingClientFactory {
    private final Context context;
    private final FlowableTransformer<BillingClient, BillingClient> transformer;

    public BillingClientFactory(Context context, FlowableTransformer<BillingClient, BillingClient> transformer) {
        this.context = context;
        this.transformer = transformer;
    }

    public Flowable<BillingClient> createBillingFlowable() {
        return Flowable.fromCallable(() -> new BillingClientImpl(context)).compose(transformer);
    }
}
