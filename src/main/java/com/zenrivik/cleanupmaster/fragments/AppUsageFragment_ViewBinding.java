/*
 * ButterKnife binding for AppUsageFragment. The constructor looks up each required view in the
 * inflated layout by id, stores it in the fragment's fields, and hooks the two link rows to the
 * fragment's click methods. unbind reverses all of it and may run once per instance.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class AppUsageFragment_ViewBinding implements Unbinder {
  public AppUsageFragment target;

  /**
   * Kept only so unbind can detach the click listeners after the fragment's own fields are nulled.
   */
  public View alarmLinkView;
  public View gameBoosterLinkView;

  @UiThread
  public AppUsageFragment_ViewBinding(final AppUsageFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup both finds and casts, so a missing id or a view of the wrong type fails here, at
    // bind time.
    target.privateBrowserImgView = Utils.findRequiredViewAsType(source, R.id.privateBrowserImgView, "field 'privateBrowserImgView'", ImageView.class);
    target.socialCleaningImgView = Utils.findRequiredViewAsType(source, R.id.socialCleaningImgView, "field 'socialCleaningImgView'", ImageView.class);
    target.notificationCenterImgView = Utils.findRequiredViewAsType(source, R.id.notificationCenterImgView, "field 'notificationCenterImgView'", ImageView.class);
    target.privateBrowserLayout = Utils.findRequiredViewAsType(source, R.id.privateBrowserLayout, "field 'privateBrowserLayout'", LinearLayout.class);
    target.socialCleaningLayout = Utils.findRequiredViewAsType(source, R.id.socialCleaningLayout, "field 'socialCleaningLayout'", LinearLayout.class);
    target.notificationCenterLayout = Utils.findRequiredViewAsType(source, R.id.notificationCenterLayout, "field 'notificationCenterLayout'", LinearLayout.class);
    // findRequiredView throws if the id is missing from the layout; the description names both the
    // field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.llAlarmLink, "field 'llAlarmLink' and method 'onAlarmLinkClicked'");
    target.llAlarmLink = Utils.castView(view, R.id.llAlarmLink, "field 'llAlarmLink'", LinearLayout.class);
    alarmLinkView = view;
    // DebouncingOnClickListener drops repeat clicks that come in quick succession and forwards the
    // rest to onAlarmLinkClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlarmLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGameBoosterLink, "field 'llGameBoosterLink' and method 'onGameBoosterLinkClicked'");
    target.llGameBoosterLink = Utils.castView(view, R.id.llGameBoosterLink, "field 'llGameBoosterLink'", LinearLayout.class);
    gameBoosterLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGameBoosterLinkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppUsageFragment target = this.target;
    // target is cleared first, so a second call finds null and throws instead of touching nulled
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.privateBrowserImgView = null;
    target.socialCleaningImgView = null;
    target.notificationCenterImgView = null;
    target.privateBrowserLayout = null;
    target.socialCleaningLayout = null;
    target.notificationCenterLayout = null;
    target.llAlarmLink = null;
    target.llGameBoosterLink = null;

    // Listeners are removed so the detached views no longer reference the fragment.
    alarmLinkView.setOnClickListener(null);
    alarmLinkView = null;
    gameBoosterLinkView.setOnClickListener(null);
    gameBoosterLinkView = null;
  }
}
