/*
 * Binds the flBanner view into AppUsageActivity by id from the activity's decor view or from a
 * given root, and unbind clears that field and the target reference.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppUsageActivity_ViewBinding implements Unbinder {
  public AppUsageActivity target;

  @UiThread
  public AppUsageActivity_ViewBinding(AppUsageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppUsageActivity_ViewBinding(AppUsageActivity target, View source) {
    this.target = target;

    target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
  }

  /**
   * A second call finds the target already null and throws IllegalStateException instead of
   * clearing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    AppUsageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBanner = null;
  }
}
