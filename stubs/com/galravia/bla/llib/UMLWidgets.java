// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class UMLWidgets {

    /** No native ad can be loaded here, so the slot is hidden. */
    public static void createFacebookNative_uml(ViewGroup slot) {
        slot.setVisibility(View.GONE);
    }

    /** Shows the current cross-promo item, if AdGate has one. */
    public static void showActivityPrize_uml(Activity activity) {
        if (UMLGs.context == null) {
            UMLGs.context = activity.getApplicationContext();
        }
        UMLMigrationHelper.showImmediately_uml();
    }
}
