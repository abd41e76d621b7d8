/*
 * Connects FirstTrialActivity's fields to the views in its layout and routes clicks on three views
 * to target.onClick. Each view is looked up by id under a root view and cast to the field's type.
 * ButterKnife's Utils throws if a view is missing or has another type. The three clickable views
 * are also kept here so that unbind() can detach their listeners after clearing the activity's
 * fields; unbind() may run only once.
 */
package com.zenrivik.cleanupmaster.pro;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class FirstTrialActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(), which is how a second call is detected.
     */
    public FirstTrialActivity target;

    /**
     * Held only so unbind() can remove the click listener later.
     */
    public View closeAreaView;
    public View getProButtonView;
    public View trialButtonView;

    @UiThread
    public FirstTrialActivity_ViewBinding(FirstTrialActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FirstTrialActivity_ViewBinding(final FirstTrialActivity target, View source) {
        this.target = target;

        View view;
        // The description string goes into the error message if the view is missing.
        view = Utils.findRequiredView(source, R.id.closeArea, "field 'closeArea' and method 'onClick'");
        target.closeArea = Utils.castView(view, R.id.closeArea, "field 'closeArea'", LinearLayout.class);
        closeAreaView = view;
        // DebouncingOnClickListener drops a click that arrives right after another one, so a
        // double tap does not call onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are found and cast in one call and are not kept by the
        // binding.
        target.firstTrialLayout = Utils.findRequiredViewAsType(source, R.id.firstTrialLayout, "field 'firstTrialLayout'", FrameLayout.class);
        target.tvOldPrice = Utils.findRequiredViewAsType(source, R.id.tvOldPrice, "field 'tvOldPrice'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        target.tvPricePerWeek = Utils.findRequiredViewAsType(source, R.id.tvPricePerWeek, "field 'tvPricePerWeek'", TextView.class);
        target.tvAutomaticPay = Utils.findRequiredViewAsType(source, R.id.tvAutomaticPay, "field 'tvAutomaticPay'", TextView.class);
        view = Utils.findRequiredView(source, R.id.getProButton, "field 'getProButton' and method 'onClick'");
        target.getProButton = Utils.castView(view, R.id.getProButton, "field 'getProButton'", Button.class);
        getProButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.trialButton, "field 'trialButton' and method 'onClick'");
        target.trialButton = Utils.castView(view, R.id.trialButton, "field 'trialButton'", Button.class);
        trialButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.flProgressBar = Utils.findRequiredViewAsType(source, R.id.flProgressBar, "field 'flProgressBar'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields be cleared after this.target is nulled.
        FirstTrialActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closeArea = null;
        target.firstTrialLayout = null;
        target.tvOldPrice = null;
        target.tvPrice = null;
        target.tvPricePerWeek = null;
        target.tvAutomaticPay = null;
        target.getProButton = null;
        target.trialButton = null;
        target.flProgressBar = null;

        // Listeners are removed so the views stop referencing this binding and, through it, the
        // activity.
        closeAreaView.setOnClickListener(null);
        closeAreaView = null;
        getProButtonView.setOnClickListener(null);
        getProButtonView = null;
        trialButtonView.setOnClickListener(null);
        trialButtonView = null;
    }
}
