/*
 * Binds three views of HomeActivity: flBanner, prize and proButton, which initNavViews,
 * updateProVisibility and loadBannerAd then use. Each is found under the decor view, or a given
 * root, and cast to its field's type. unbind clears the stored target first, so a second call
 * throws IllegalStateException, and then nulls the three fields.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
    public HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
        target.prize = Utils.findRequiredViewAsType(source, R.id.prize, "field 'prize'", ImageButton.class);
        target.proButton = Utils.findRequiredViewAsType(source, R.id.pro, "field 'proButton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flBanner = null;
        target.prize = null;
        target.proButton = null;
    }
}
