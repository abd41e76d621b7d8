/*
 * Binds ToolBoxFragment's views from a root view and wires two click handlers, then undoes both in
 * unbind. The constructor looks up six image and layout views by id and stores them straight into
 * the fragment's fields. Two more layouts also get debounced click listeners that call the
 * fragment's handler methods. Those two views are also kept on this object, so unbind can still
 * detach their listeners after it has cleared the fragment's fields.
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

public class ToolBoxFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in; unbind sets this to null, which also marks the
   * binding as already released.
   */
  public ToolBoxFragment target;

  /**
   * Held only so unbind can remove the listener after the fragment's llAlarmLink field has been
   * nulled.
   */
  public View alarmLinkView;

  public View gameBoosterLinkView;

  @UiThread
  public ToolBoxFragment_ViewBinding(final ToolBoxFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text only feeds that error message.
    target.deviceDetailImgView = Utils.findRequiredViewAsType(source, R.id.deviceDetailImgView, "field 'deviceDetailImgView'", ImageView.class);
    target.dataUsageImgView = Utils.findRequiredViewAsType(source, R.id.dataUsageImgView, "field 'dataUsageImgView'", ImageView.class);
    target.gameBoosterImgView = Utils.findRequiredViewAsType(source, R.id.gameBoosterImgView, "field 'gameBoosterImgView'", ImageView.class);
    target.deviceDetailLayout = Utils.findRequiredViewAsType(source, R.id.deviceDetailLayout, "field 'deviceDetailLayout'", LinearLayout.class);
    target.dataUsageLayout = Utils.findRequiredViewAsType(source, R.id.dataUsageLayout, "field 'dataUsageLayout'", LinearLayout.class);
    target.gameBoosterLayout = Utils.findRequiredViewAsType(source, R.id.gameBoosterLayout, "field 'gameBoosterLayout'", LinearLayout.class);
    View view;
    // Looked up once as a plain View and then cast, so the same instance serves both the field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.llAlarmLink, "field 'llAlarmLink' and method 'onAlarmLinkClicked'");
    target.llAlarmLink = Utils.castView(view, R.id.llAlarmLink, "field 'llAlarmLink'", LinearLayout.class);
    alarmLinkView = view;
    // The debouncing listener filters repeated taps in quick succession, so a double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAlarmLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGameBoosterLink, "field 'llGameBoosterLink' and method 'onGameBoosterLinkClicked'");
    target.llGameBoosterLink = Utils.castView(view, R.id.llGameBoosterLink, "field 'llGameBoosterLink'", LinearLayout.class);
    gameBoosterLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGameBoosterLinkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolBoxFragment target = this.target;
    // A second call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDetailImgView = null;
    target.dataUsageImgView = null;
    target.gameBoosterImgView = null;
    target.deviceDetailLayout = null;
    target.dataUsageLayout = null;
    target.gameBoosterLayout = null;
    target.llAlarmLink = null;
    target.llGameBoosterLink = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment.
    alarmLinkView.setOnClickListener(null);
    alarmLinkView = null;
    gameBoosterLinkView.setOnClickListener(null);
    gameBoosterLinkView = null;
  }
}
