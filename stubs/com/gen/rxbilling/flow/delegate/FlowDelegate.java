// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.flow.delegate;

/** Where a purchase flow would be started from. */
public interface FlowDelegate {
}
