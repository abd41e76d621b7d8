/*
 * Binds flBanner on a given AppManagerScreen to R.id.flBanner, searching the window's decor view
 * unless another root is given; a missing or mistyped view throws. unbind clears target before the
 * field, so calling it twice throws IllegalStateException.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppManagerScreen_ViewBinding implements Unbinder {
    public AppManagerScreen target;

    @UiThread
    public AppManagerScreen_ViewBinding(AppManagerScreen target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AppManagerScreen_ViewBinding(AppManagerScreen target, View source) {
        this.target = target;

        target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppManagerScreen target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flBanner = null;
    }
}
