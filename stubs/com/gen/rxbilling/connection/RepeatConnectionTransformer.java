// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.connection;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.Publisher;

/** The stand-in's connections never drop, so there is nothing to repeat: it passes them on. */
public class RepeatConnectionTransformer<T> implements FlowableTransformer<T, T> {
    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream;
    }
}
