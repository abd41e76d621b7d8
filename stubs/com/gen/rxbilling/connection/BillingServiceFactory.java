// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.connection;

import android.content.Context;

import io.reactivex.FlowableTransformer;

/** Would bind the Play billing service; there is none here, so it only holds its arguments. */
public class BillingServiceFactory {
    private final Context context;
    private final FlowableTransformer<?, ?> transformer;

    public BillingServiceFactory(Context context, FlowableTransformer<?, ?> transformer) {
        this.context = context;
        this.transformer = transformer;
    }
}
