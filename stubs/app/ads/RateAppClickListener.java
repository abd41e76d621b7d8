// Stand-in for the app.ads part of the app maker's UML ad SDK (not public): only the members this app calls.
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the Play Store page of the item's package. */
public class RateAppClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AdXItem adx;

    public RateAppClickListener(Activity activity, AdXItem adx) {
        this.activity = activity;
        this.adx = adx;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adx.pack)));
    }
}
