/*
 * Binds BatteryHomeScreen.flBanner to the R.id.flBanner view found under the activity's decor view
 * or a given root, and clears it again on unbind.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class BatteryHomeScreen_ViewBinding implements Unbinder {
  public BatteryHomeScreen target;

  @UiThread
  public BatteryHomeScreen_ViewBinding(BatteryHomeScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BatteryHomeScreen_ViewBinding(BatteryHomeScreen target, View source) {
    this.target = target;

    target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatteryHomeScreen target = this.target;
    // The first unbind nulls target before clearing the field, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBanner = null;
  }
}
