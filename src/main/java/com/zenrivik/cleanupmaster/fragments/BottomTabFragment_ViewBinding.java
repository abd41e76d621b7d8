/*
 * ButterKnife binding for BottomTabFragment. The constructor finds the four tab rows by id and
 * stores them in the fragment, throwing if any is missing or not a LinearLayout; unbind nulls
 * them.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class BottomTabFragment_ViewBinding implements Unbinder {
  public BottomTabFragment target;

  @UiThread
  public BottomTabFragment_ViewBinding(BottomTabFragment target, View source) {
    this.target = target;

    target.linear_home = Utils.findRequiredViewAsType(source, R.id.linear_home, "field 'linear_home'", LinearLayout.class);
    target.linear_security = Utils.findRequiredViewAsType(source, R.id.linear_security, "field 'linear_security'", LinearLayout.class);
    target.linear_freeup = Utils.findRequiredViewAsType(source, R.id.linear_freeup, "field 'linear_freeup'", LinearLayout.class);
    target.linear_toolbox = Utils.findRequiredViewAsType(source, R.id.linear_toolbox, "field 'linear_toolbox'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomTabFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws IllegalStateException. No
    // listeners are set here; the fragment adds them itself.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linear_home = null;
    target.linear_security = null;
    target.linear_freeup = null;
    target.linear_toolbox = null;
  }
}
