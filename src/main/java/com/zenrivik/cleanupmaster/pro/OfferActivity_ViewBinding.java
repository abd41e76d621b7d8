/*
 * Assigns OfferActivity's bound fields from its layout and sends clicks on the close area and the
 * buy button to target.onClick. Views are found by id under a root view and cast to the field's
 * type. ButterKnife's Utils throws if a view is missing or has another type. unbind() clears the
 * fields, detaches both listeners and can run only once.
 */
package com.zenrivik.cleanupmaster.pro;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

public class OfferActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind() so a second call can be detected.
     */
    public OfferActivity target;

    public View closeAreaView;
    public View getProButtonView;

    @UiThread
    public OfferActivity_ViewBinding(OfferActivity target) {
        // Defaults the root to the decor view, which needs setContentView to have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OfferActivity_ViewBinding(final OfferActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.closeArea, "field 'closeArea' and method 'onClick'");
        target.closeArea = Utils.castView(view, R.id.closeArea, "field 'closeArea'", TextView.class);
        closeAreaView = view;
        // The debouncing listener drops a click that follows another one too closely.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.offerLayout = Utils.findRequiredViewAsType(source, R.id.offerLayout, "field 'offerLayout'", ConstraintLayout.class);
        target.tvOldPrice = Utils.findRequiredViewAsType(source, R.id.tvOldPrice, "field 'tvOldPrice'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        target.tvPricePerWeek = Utils.findRequiredViewAsType(source, R.id.tvPricePerWeek, "field 'tvPricePerWeek'", TextView.class);
        target.tvAutomaticPay = Utils.findRequiredViewAsType(source, R.id.tvAutomaticPay, "field 'tvAutomaticPay'", TextView.class);
        view = Utils.findRequiredView(source, R.id.getProButton, "field 'getProButton' and method 'onClick'");
        // getProButton is a FrameLayout in this layout, so the cast is to FrameLayout.
        target.getProButton = Utils.castView(view, R.id.getProButton, "field 'getProButton'", FrameLayout.class);
        getProButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The layout id is progressBar while the field is named flProgressBar.
        target.flProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'flProgressBar'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OfferActivity target = this.target;
        // A null target means unbind() already ran.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closeArea = null;
        target.offerLayout = null;
        target.tvOldPrice = null;
        target.tvPrice = null;
        target.tvPricePerWeek = null;
        target.tvAutomaticPay = null;
        target.getProButton = null;
        target.flProgressBar = null;

        // Listeners come off the stored views so they stop holding the activity.
        closeAreaView.setOnClickListener(null);
        closeAreaView = null;
        getProButtonView.setOnClickListener(null);
        getProButtonView = null;
    }
}
