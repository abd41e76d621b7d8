/*
 * Holds the wiring for one HomeFragment view. The constructor looks up each required view in
 * source by id and stores it in a fragment field. It also keeps the two link rows here, so that
 * their listeners can be removed later. unbind reverses every assignment and clears this object's
 * own references. A null target is the sign that unbind has already run.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

/**
 * Binds HomeFragment's tiles, their icons and labels, and the two link rows with their click
 * handlers to a layout root, and undoes this in unbind(); each instance can be unbound only once.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats null here as proof of an earlier call.
   */
  public HomeFragment target;

  /**
   * Kept apart from target.rlAlarmLink so that unbind can still remove its click listener after
   * the fragment field has been cleared.
   */
  public View alarmLinkView;

  public View gameBoosterLinkView;

  /**
   * Must run on the main thread with source already inflated. Each findRequired call throws when
   * its id is missing or the view has another type, and the quoted text names the field in the
   * message.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.rl_junk_cleaner = Utils.findRequiredViewAsType(source, R.id.rl_junk_cleaner, "field 'rl_junk_cleaner'", RelativeLayout.class);
    target.rl_battery_saver = Utils.findRequiredViewAsType(source, R.id.rl_battery_saver, "field 'rl_battery_saver'", RelativeLayout.class);
    target.rl_social_cleaner = Utils.findRequiredViewAsType(source, R.id.rl_social_cleaner, "field 'rl_social_cleaner'", RelativeLayout.class);
    target.rl_similar_photos = Utils.findRequiredViewAsType(source, R.id.rl_similar_photos, "field 'rl_similar_photos'", RelativeLayout.class);
    target.rl_phone_boost = Utils.findRequiredViewAsType(source, R.id.rl_phone_boost, "field 'rl_phone_boost'", RelativeLayout.class);
    target.rl_secure_browsing = Utils.findRequiredViewAsType(source, R.id.rl_secure_browsing, "field 'rl_secure_browsing'", RelativeLayout.class);
    target.junkImgView = Utils.findRequiredViewAsType(source, R.id.junkImgView, "field 'junkImgView'", ImageView.class);
    target.junkTxtView = Utils.findRequiredViewAsType(source, R.id.junkTxtView, "field 'junkTxtView'", TextView.class);
    target.batteryImgView = Utils.findRequiredViewAsType(source, R.id.batteryImgView, "field 'batteryImgView'", ImageView.class);
    target.batteryTxtView = Utils.findRequiredViewAsType(source, R.id.batteryTxtView, "field 'batteryTxtView'", TextView.class);
    target.socCleaningImgView = Utils.findRequiredViewAsType(source, R.id.socCleaningImgView, "field 'socCleaningImgView'", ImageView.class);
    target.socCleaningTxtView = Utils.findRequiredViewAsType(source, R.id.socCleaningTxtView, "field 'socCleaningTxtView'", TextView.class);
    target.photosImgView = Utils.findRequiredViewAsType(source, R.id.photosImgView, "field 'photosImgView'", ImageView.class);
    target.photosTxtView = Utils.findRequiredViewAsType(source, R.id.photosTxtView, "field 'photosTxtView'", TextView.class);
    target.boostImgView = Utils.findRequiredViewAsType(source, R.id.boostImgView, "field 'boostImgView'", ImageView.class);
    target.boostTxtView = Utils.findRequiredViewAsType(source, R.id.boostTxtView, "field 'boostTxtView'", TextView.class);
    target.browsingImgView = Utils.findRequiredViewAsType(source, R.id.browsingImgView, "field 'browsingImgView'", ImageView.class);
    target.browsingTxtView = Utils.findRequiredViewAsType(source, R.id.browsingTxtView, "field 'browsingTxtView'", TextView.class);
    View view;
    // The link rows are looked up once as plain views and then cast for the field, because the
    // same view also gets a click handler.
    view = Utils.findRequiredView(source, R.id.rlAlarmLink, "field 'rlAlarmLink' and method 'onAlarmLinkClicked'");
    target.rlAlarmLink = Utils.castView(view, R.id.rlAlarmLink, "field 'rlAlarmLink'", RelativeLayout.class);
    alarmLinkView = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable post has run, so a
    // quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAlarmLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlGameBoosterLink, "field 'rlGameBoosterLink' and method 'onGameBoosterLinkClicked'");
    target.rlGameBoosterLink = Utils.castView(view, R.id.rlGameBoosterLink, "field 'rlGameBoosterLink'", RelativeLayout.class);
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
    HomeFragment target = this.target;
    // A second call ends here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first; the rest of the method works through the local copy.
    this.target = null;

    target.rl_junk_cleaner = null;
    target.rl_battery_saver = null;
    target.rl_social_cleaner = null;
    target.rl_similar_photos = null;
    target.rl_phone_boost = null;
    target.rl_secure_browsing = null;
    target.junkImgView = null;
    target.junkTxtView = null;
    target.batteryImgView = null;
    target.batteryTxtView = null;
    target.socCleaningImgView = null;
    target.socCleaningTxtView = null;
    target.photosImgView = null;
    target.photosTxtView = null;
    target.boostImgView = null;
    target.boostTxtView = null;
    target.browsingImgView = null;
    target.browsingTxtView = null;
    target.rlAlarmLink = null;
    target.rlGameBoosterLink = null;

    // Removing the listeners stops the link rows from holding the fragment through the anonymous
    // handlers, which capture target.
    alarmLinkView.setOnClickListener(null);
    alarmLinkView = null;
    gameBoosterLinkView.setOnClickListener(null);
    gameBoosterLinkView = null;
  }
}
