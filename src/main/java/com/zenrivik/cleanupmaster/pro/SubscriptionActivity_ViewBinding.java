package com.zenrivik.cleanupmaster.pro;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrivik.cleanupmaster.R;

/**
 * Binds SubscriptionActivity's views and click handlers. The yearly purchase is wired to
 * R.id.superShimmerLayout, which has no field. unbind() reverses every assignment.
 */
public class SubscriptionActivity_ViewBinding implements Unbinder {
    public SubscriptionActivity target;

    public View closeAreaView;
    public View startSubscriptionButtonView;
    public View basicSubscriptionButtonView;
    public View superShimmerLayoutView;

    @UiThread
    public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SubscriptionActivity_ViewBinding(final SubscriptionActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.closeArea, "field 'closeArea' and method 'onClick'");
        target.closeArea = Utils.castView(view, R.id.closeArea, "field 'closeArea'", TextView.class);
        closeAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvOldStart = Utils.findRequiredViewAsType(source, R.id.tvOldStart, "field 'tvOldStart'", TextView.class);
        target.tvStart = Utils.findRequiredViewAsType(source, R.id.tvStart, "field 'tvStart'", TextView.class);
        view = Utils.findRequiredView(source, R.id.startSubscriptionButton, "field 'startSubscriptionButton' and method 'onClick'");
        target.startSubscriptionButton = Utils.castView(view, R.id.startSubscriptionButton, "field 'startSubscriptionButton'", CardView.class);
        startSubscriptionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAutomaticPay = Utils.findRequiredViewAsType(source, R.id.tvAutomaticPay, "field 'tvAutomaticPay'", TextView.class);
        target.tvBasicPerWeek = Utils.findRequiredViewAsType(source, R.id.tvBasicPerWeek, "field 'tvBasicPerWeek'", TextView.class);
        target.tvOldBasic = Utils.findRequiredViewAsType(source, R.id.tvOldBasic, "field 'tvOldBasic'", TextView.class);
        target.tvBasic = Utils.findRequiredViewAsType(source, R.id.tvBasic, "field 'tvBasic'", TextView.class);
        view = Utils.findRequiredView(source, R.id.basicSubscriptionButton, "field 'basicSubscriptionButton' and method 'onClick'");
        target.basicSubscriptionButton = Utils.castView(view, R.id.basicSubscriptionButton, "field 'basicSubscriptionButton'", CardView.class);
        basicSubscriptionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvOldPremium = Utils.findRequiredViewAsType(source, R.id.tvOldPremium, "field 'tvOldPremium'", TextView.class);
        target.tvPremium = Utils.findRequiredViewAsType(source, R.id.tvPremium, "field 'tvPremium'", TextView.class);
        target.tvPremiumPerWeek = Utils.findRequiredViewAsType(source, R.id.tvPremiumPerWeek, "field 'tvPremiumPerWeek'", TextView.class);
        target.superSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.superSubscriptionButton, "field 'superSubscriptionButton'", CardView.class);
        target.subscriptionLayout = Utils.findRequiredViewAsType(source, R.id.subscriptionLayout, "field 'subscriptionLayout'", ConstraintLayout.class);
        // The field flProgressBar comes from R.id.progressBar.
        target.flProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'flProgressBar'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.superShimmerLayout, "method 'onClick'");
        superShimmerLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SubscriptionActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closeArea = null;
        target.tvOldStart = null;
        target.tvStart = null;
        target.startSubscriptionButton = null;
        target.tvAutomaticPay = null;
        target.tvBasicPerWeek = null;
        target.tvOldBasic = null;
        target.tvBasic = null;
        target.basicSubscriptionButton = null;
        target.tvOldPremium = null;
        target.tvPremium = null;
        target.tvPremiumPerWeek = null;
        target.superSubscriptionButton = null;
        target.subscriptionLayout = null;
        target.flProgressBar = null;

        closeAreaView.setOnClickListener(null);
        closeAreaView = null;
        startSubscriptionButtonView.setOnClickListener(null);
        startSubscriptionButtonView = null;
        basicSubscriptionButtonView.setOnClickListener(null);
        basicSubscriptionButtonView = null;
        superShimmerLayoutView.setOnClickListener(null);
        superShimmerLayoutView = null;
    }
}
