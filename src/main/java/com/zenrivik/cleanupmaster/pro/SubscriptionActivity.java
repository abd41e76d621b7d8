/*
 * Offers three subscription tiers, weekly, monthly and yearly, on one screen. onCreate builds a
 * BillingPresenter, requests all three ids at once and shows a progress overlay. onGetSubscribeSku
 * matches each returned SkuDetails by id, stores it in weekSku, monthSku or yearSku and writes its
 * price, a struck-through higher price and, for month and year, a per-week price. Each buy method
 * does nothing until its SKU is stored. onPaySuccess sets the matching user flag, calls App.update
 * and closes the screen, and onDestroy saves the current user.
 */
package com.zenrivik.cleanupmaster.pro;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.BillingServiceFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.gen.rxbilling.flow.RxBillingFlow;
import com.google.android.material.snackbar.Snackbar;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.billing.BillingPresenter;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements BillingPresenter.BillingView {
    @BindView(R.id.closeArea)
    public TextView closeArea;


    @BindView(R.id.tvOldStart)
    public TextView tvOldStart;
    @BindView(R.id.tvStart)
    public TextView tvStart;
    @BindView(R.id.startSubscriptionButton)
    public CardView startSubscriptionButton;
    @BindView(R.id.tvAutomaticPay)
    public TextView tvAutomaticPay;
    @BindView(R.id.tvBasicPerWeek)
    public TextView tvBasicPerWeek;
    @BindView(R.id.tvOldBasic)
    public TextView tvOldBasic;
    @BindView(R.id.tvBasic)
    public TextView tvBasic;
    @BindView(R.id.basicSubscriptionButton)
    public CardView basicSubscriptionButton;
    @BindView(R.id.tvOldPremium)
    public TextView tvOldPremium;
    @BindView(R.id.tvPremium)
    public TextView tvPremium;
    @BindView(R.id.tvPremiumPerWeek)
    public TextView tvPremiumPerWeek;

    @BindView(R.id.superSubscriptionButton)
    public CardView superSubscriptionButton;
    @BindView(R.id.subscriptionLayout)
    public ConstraintLayout subscriptionLayout;

    @BindView(R.id.progressBar)
    public FrameLayout flProgressBar;

    /**
     * Each of these is null until onGetSubscribeSku sees its id, and the matching buy method does
     * nothing while it is null.
     */
    public SkuDetails weekSku;
    public SkuDetails monthSku;
    public SkuDetails yearSku;

    public BillingPresenter billingPresenter;
    public List<String> policyLinks;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the purchase flow result to the presenter, which was created in onCreate.
        billingPresenter.handleBillingResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);
        // Hidden again only in onGetSubscribeSku.
        flProgressBar.setVisibility(View.VISIBLE);
        billingPresenter = new BillingPresenter(this, new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer())));
        billingPresenter.onCreate();
        loadSubscribeSkus();
        policyLinks = new ArrayList<>();
        policyLinks.add("Privacy Policy");
        policyLinks.add("Terms and Conditions");
        policyLinks.add("Cancel");
        // Strike-through is OR-ed in here and again after loading; setting the flag more than once
        // leaves it unchanged, so the repeats are harmless.
        tvOldStart.setPaintFlags(tvOldStart.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldBasic.setPaintFlags(tvOldBasic.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPremium.setPaintFlags(tvOldPremium.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The notice text is fixed here, unlike the trial screen, which builds it from a price.
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline("Payment will be charged to your Google Play Account at confirmation of purchase. Subscriptions auto-renew before the end of the current period, unless canceled 24-hours in advance, and the cancellation takes effect at the end of the current period. You can cancel subscriptions at any time in Subscriptions on Google Play.", policyLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        billingPresenter.onDestroy();
        // Saves the current user on every destroy, whether or not a purchase happened.
        App.getCurrentUser().save();
        super.onDestroy();
    }

    /**
     * All three ids go in one request, so a single onGetSubscribeSku call can fill every tier.
     */
    public final void loadSubscribeSkus() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subscribe_week");
        skuList.add("subscribe_month");
        skuList.add("subscribe_year");
        billingPresenter.loadSubscribeSku(skuList);

    }

    /**
     * Buys the yearly tier, reached from the superShimmerLayout click.
     */
    public final void buySuper() {
        if (yearSku != null) {
            billingPresenter.buy(yearSku, this);
        }
    }

    /**
     * Buys the monthly tier from basicSubscriptionButton.
     */
    public final void buyBasic() {
        if (monthSku != null) {
            billingPresenter.buy(monthSku, this);
        }
    }

    /**
     * Buys the weekly tier from startSubscriptionButton.
     */
    public final void buyStart() {
        if (weekSku != null) {
            billingPresenter.buy(weekSku, this);
        }
    }

    @Override
    public void onGetSubscribeSku(List<SkuDetails> skuDetails) {
        flProgressBar.setVisibility(View.GONE);
        // Ids are compared ignoring case; unknown ids are skipped, and a tier missing from the
        // list keeps a null field and its layout text.
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equalsIgnoreCase("subscribe_week")) {
                weekSku = skuDetail;
                // Converts micros to units, for example 4 990 000 / 10^6 = 4.99.
                float priceWeek = (float) ((float) (skuDetail.getPriceAmountMicros()) * 1f / Math.pow(10d, 6d));
                tvStart.setText(String.format("%.2f %s%s", priceWeek, weekSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_week)));
                // The old price is 25% above the real one, so 4.99 + 0.25 * 4.99 = 6.2375 shows as
                // 6.24; its currency code is lower-cased, while the main price's is upper-cased.
                tvOldStart.setText(String.format("%.2f %s%s", priceWeek + 0.25 * priceWeek, weekSku.getPriceCurrencyCode().toLowerCase(), getString(R.string.slash_week)));

            } else if (skuDetail.getSku().equalsIgnoreCase("subscribe_month")) {
                monthSku = skuDetail;
                float priceMonth = (float) ((float) (skuDetail.getPriceAmountMicros()) * 1f / Math.pow(10d, 6d));
                tvBasic.setText(String.format("%.2f %s%s", priceMonth, monthSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_month)));
                tvOldBasic.setText(String.format("%.2f %s%s", priceMonth + 0.25 * priceMonth, monthSku.getPriceCurrencyCode().toLowerCase(), getString(R.string.slash_month)));
                tvOldBasic.setPaintFlags(tvOldBasic.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The weekly figure divides the monthly price by 4, so 19.99 / 4 = 4.9975 shows as
                // 5.00.
                tvBasicPerWeek.setText(String.format("%.2f %s%s", priceMonth / 4, monthSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_week)));
            } else if (skuDetail.getSku().equalsIgnoreCase("subscribe_year")) {
                yearSku = skuDetail;
                float priceYear = (float) ((float) (skuDetail.getPriceAmountMicros()) * 1f / Math.pow(10d, 6d));
                tvPremium.setText(String.format("%.2f %s%s", priceYear, yearSku.getPriceCurrencyCode().toUpperCase(), getResources().getString(R.string.slash_year)));
                // The yearly price over 52 weeks, so 59.99 / 52 ≈ 1.1537 shows as 1.15.
                tvPremiumPerWeek.setText(String.format("%.2f %s%s", priceYear / 52, yearSku.getPriceCurrencyCode().toUpperCase(), App.getContext().getResources().getString(R.string.slash_week)));

                tvOldPremium.setText(String.format("%.2f %s%s", priceYear + 0.25 * priceYear, yearSku.getPriceCurrencyCode().toLowerCase(), getString(R.string.slash_year)));
                tvOldPremium.setPaintFlags(tvOldPremium.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }
        }

        // Applied to all three old-price views whichever SKUs arrived, so views left with layout
        // text are struck through too.
        tvOldStart.setPaintFlags(tvOldStart.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldBasic.setPaintFlags(tvOldBasic.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPremium.setPaintFlags(tvOldPremium.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // Sets the same fixed notice again after the prices are filled in.
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline("Payment will be charged to your Google Play Account at confirmation of purchase. Subscriptions auto-renew before the end of the current period, unless canceled 24-hours in advance, and the cancellation takes effect at the end of the current period. You can cancel subscriptions at any time in Subscriptions on Google Play.", policyLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onErrorBilling(Throwable error) {
        Snackbar.make(subscriptionLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(android.R.color.white))
                .setAction(R.string.back, view -> {
                    finish();
                })
                .show();
    }

    @Override
    public void onBuyLoadSuccess() {

    }

    @Override
    public void onGetPurchaseSku(List<SkuDetails> skuDetails) {

    }

    @Override
    public void onPaySuccess(String sku) {
        // Only the three known ids set a flag; App.update and finish run for any sku reported as
        // paid.
        if ("subscribe_week".equals(sku)) {
            App.getCurrentUser().setStartBuy(true);
        } else if ("subscribe_month".equals(sku)) {
            App.getCurrentUser().setBasicBuy(true);
        } else if ("subscribe_year".equals(sku)) {
            App.getCurrentUser().setSuperBuy(true);
        }
        App.update();
        finish();
    }

    @Override
    public void onPayFailed(String sku) {

    }

    @OnClick({R.id.closeArea, R.id.startSubscriptionButton, R.id.basicSubscriptionButton, R.id.superShimmerLayout})
    public void onClick(View v) {
        // closeArea has no case of its own and reaches default, which closes the screen.
        switch (v.getId()) {
            case R.id.startSubscriptionButton:
                buyStart();
                break;
            case R.id.basicSubscriptionButton:
                buyBasic();
                break;
            case R.id.superShimmerLayout:
                buySuper();
                break;
            default:
                finish();
                break;
        }
    }
}
