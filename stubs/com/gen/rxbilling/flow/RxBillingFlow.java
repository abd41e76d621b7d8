// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.flow;

import android.content.Context;

import com.gen.rxbilling.connection.BillingServiceFactory;
import com.gen.rxbilling.flow.delegate.FlowDelegate;

import io.reactivex.Completable;

/** A purchase flow cannot start here: there is no Play billing service, so buying reports an error. */
public class RxBillingFlow {
    private final Context context;
    private final BillingServiceFactory factory;

    public RxBillingFlow(Context context, BillingServiceFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public Completable buyItem(BuyItemRequest request, FlowDelegate delegate) {
        return Completable.error(new IllegalStateException("No Play billing service: cannot buy " + request.id));
    }
}
