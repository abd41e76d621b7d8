/*
 * Links BatterySaverActivity's flBanner field to the FrameLayout with id flBanner under a root
 * view, and clears that link in unbind.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class BatterySaverActivity_ViewBinding implements Unbinder {
  public BatterySaverActivity target;

  @UiThread
  public BatterySaverActivity_ViewBinding(BatterySaverActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BatterySaverActivity_ViewBinding(BatterySaverActivity target, View source) {
    this.target = target;

    target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatterySaverActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBanner = null;
  }
}
