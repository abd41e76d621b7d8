/*
 * Binds three views of CpuCoolerResultActivity and later releases them. The one-argument
 * constructor uses the window's decor view as the root. The two-argument constructor looks up
 * flNative, rateUsLayout and ratingBar under that root with findRequiredViewAsType, casting each
 * to the field's type. unbind first clears the stored target, so a second call throws
 * IllegalStateException, and then nulls the three activity fields.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CpuCoolerResultActivity_ViewBinding implements Unbinder {
    public CpuCoolerResultActivity target;

    @UiThread
    public CpuCoolerResultActivity_ViewBinding(CpuCoolerResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CpuCoolerResultActivity_ViewBinding(CpuCoolerResultActivity target, View source) {
        this.target = target;

        target.flNative = Utils.findRequiredViewAsType(source, R.id.flNative, "field 'flNative'", FrameLayout.class);
        target.rateUsLayout = Utils.findRequiredViewAsType(source, R.id.rateUsLayout, "field 'rateUsLayout'", CardView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CpuCoolerResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flNative = null;
        target.rateUsLayout = null;
        target.ratingBar = null;
    }
}
