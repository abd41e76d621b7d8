// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.flow.delegate;

import android.app.Activity;

public class ActivityFlowDelegate implements FlowDelegate {
    private final Activity activity;

    public ActivityFlowDelegate(Activity activity) {
        this.activity = activity;
    }
}
