/*
 * Binds the flBanner FrameLayout of a JunkDeleteScreen in Butter Knife style, taking it from the
 * activity's decor view or from a given view. findRequiredViewAsType fails if the id is missing.
 * unbind clears both the field and the target, so calling it a second time throws
 * IllegalStateException.
 */
package com.zenrivik.cleanupmaster;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class JunkDeleteScreen_ViewBinding implements Unbinder {
  public JunkDeleteScreen target;

  @UiThread
  public JunkDeleteScreen_ViewBinding(JunkDeleteScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JunkDeleteScreen_ViewBinding(JunkDeleteScreen target, View source) {
    this.target = target;

    target.flBanner = Utils.findRequiredViewAsType(source, R.id.flBanner, "field 'flBanner'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JunkDeleteScreen target = this.target;
    // The target being null marks an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBanner = null;
  }
}
