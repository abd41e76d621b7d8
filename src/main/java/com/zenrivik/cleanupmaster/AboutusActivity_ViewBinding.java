/*
 * Binds flNative on a given AboutusActivity to R.id.flNative, searching the window's decor view
 * unless another root is given, and clears the field on unbind. unbind nulls target first, so a
 * second call throws instead of clearing twice.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutusActivity_ViewBinding implements Unbinder {
    public AboutusActivity target;

    @UiThread
    public AboutusActivity_ViewBinding(AboutusActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutusActivity_ViewBinding(AboutusActivity target, View source) {
        this.target = target;

        target.flNative = Utils.findRequiredViewAsType(source, R.id.flNative, "field 'flNative'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flNative = null;
    }
}
