// Stand-in for the app.ads part of the app maker's UML ad SDK (not public): only the members this app calls.
package app.ads;

import android.app.Activity;
import android.view.View;

/** Closes the migration screen. */
public class MigrationCloseListener implements View.OnClickListener {
    private final Activity activity;

    public MigrationCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
