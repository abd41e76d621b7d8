/*
 * Shows a single yearly trial subscription offer. onCreate builds a BillingPresenter over
 * RxBilling client and flow objects, requests the subscribe_year_trial SKU and keeps a progress
 * overlay visible until the presenter calls back. onGetSubscribeSku stores the matching SkuDetails
 * in trialSku and fills in the price, weekly price, struck-through old price and auto-pay texts,
 * and buyTrial acts only once trialSku is set. Purchase results come in through onActivityResult,
 * which forwards them to the presenter, and end in onPaySuccess, which flags and saves the user
 * and closes the screen, while billing errors show an indefinite Snackbar whose action also closes
 * it.
 */
package com.zenrivik.cleanupmaster.pro;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
import com.zenrivik.cleanupmaster.analytics.AnalyticsEvent;
import com.zenrivik.cleanupmaster.analytics.FlurryAnalytics;
import com.zenrivik.cleanupmaster.billing.BillingPresenter;

import java.util.ArrayList;
import java.util.List;

public class SecondTrialActivity extends AppCompatActivity implements BillingPresenter.BillingView {
    @BindView(R.id.closeArea)
    public LinearLayout closeArea;

    @BindView(R.id.secondTrialLayout)
    public FrameLayout secondTrialLayout;
    @BindView(R.id.tvOldPrice)
    public TextView tvOldPrice;
    @BindView(R.id.tvPrice)
    public TextView tvPrice;
    @BindView(R.id.tvPricePerWeek)
    public TextView tvPricePerWeek;
    @BindView(R.id.tvAutomaticPay)
    public TextView tvAutomaticPay;
    @BindView(R.id.getProButton)
    public Button getProButton;
    @BindView(R.id.trialButton)
    public Button trialButton;

    @BindView(R.id.flProgressBar)
    public FrameLayout flProgressBar;

    /**
     * Set only by onGetSubscribeSku when the returned list holds the trial id; while it is null,
     * buyTrial does nothing.
     */
    public SkuDetails trialSku;

    public BillingPresenter billingPresenter;
    /**
     * Link phrases handed to AppUtils.makePrivacyUnderline together with the auto-pay notice;
     * filled in onCreate and reused when prices arrive.
     */
    public List<String> policyLinks;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the presenter finish the billing flow that buy started; billingPresenter is
        // assigned in onCreate, so this depends on onCreate having run.
        billingPresenter.handleBillingResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_trial);
        // Must run before any bound view field is touched, starting with flProgressBar on the next
        // line.
        ButterKnife.bind(this);
        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_OPEN_1); //========== FLURRY: TRIAL_OFFER_SCREEN_OPEN_1
        // The overlay stays up until onGetSubscribeSku hides it.
        flProgressBar.setVisibility(View.VISIBLE);
        billingPresenter = new BillingPresenter(this, new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer())));
        // Paired with billingPresenter.onDestroy in this activity's onDestroy.
        billingPresenter.onCreate();
        loadTrialSku();
        policyLinks = new ArrayList<>();
        policyLinks.add("Privacy Policy");
        policyLinks.add("Terms and Conditions");
        policyLinks.add("Cancel");
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The first notice uses whatever text tvPrice has from the layout; onGetSubscribeSku
        // rebuilds it once the fetched price is shown.
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()),policyLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        billingPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Requests only the trial id, and the answer arrives in onGetSubscribeSku or onErrorBilling.
     */
    public final void loadTrialSku() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subscribe_year_trial");
        billingPresenter.loadSubscribeSku(skuList);

    }

    public final void buyTrial() {
        if (trialSku != null) {
            // Passes this activity so the presenter can launch the purchase flow, whose result
            // comes back through onActivityResult.
            billingPresenter.buy(trialSku, this);
        }
    }

    @Override
    public void onGetSubscribeSku(List<SkuDetails> skuDetails) {
        flProgressBar.setVisibility(View.GONE);
        // Entries with other ids are skipped; if none matches, trialSku stays null and the price
        // views keep their layout text.
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equalsIgnoreCase("subscribe_year_trial")) {
                trialSku = skuDetail;
                // Converts micros to currency units, for example 29 990 000 / 10^6 = 29.99.
                float priceYear = (float) ((float) (skuDetail.getPriceAmountMicros()) * 1f / Math.pow(10d, 6d));
                tvPrice.setText(String.format("%.2f %s%s", priceYear, trialSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                // The weekly figure is the yearly price over 52 weeks, for example 29.99 / 52 ≈
                // 0.5767, which shows as 0.58.
                tvPricePerWeek.setText(String.format("%.2f %s%s", priceYear / 52, trialSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_week)));

                // The displayed old price scales the real one by 100/75, so 29.99 * 100 / 75 ≈
                // 39.9867 shows as 39.99.
                tvOldPrice.setText(String.format("%.2f %s%s", priceYear*100/75, trialSku.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Rebuilt from tvPrice's new text so the notice quotes the fetched price.
                tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()),policyLinks));
                tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onErrorBilling(Throwable error) {
        Snackbar.make(secondTrialLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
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
        // Only the trial id sets the flag, but the analytics event, save and finish run for any
        // sku reported as paid.
        if ("subscribe_year_trial".equals(sku)) {
            App.getCurrentUser().setSuperTrialBuy(true);
        }
        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_SUCCESSBUY_1); //========== FLURRY
        App.getCurrentUser().save();
        finish();
    }

    @Override
    public void onPayFailed(String sku) {

    }

    @OnClick({R.id.closeArea, R.id.getProButton, R.id.trialButton})
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buy buttons share one path: they log the click and attempt the trial purchase.
            case R.id.getProButton:
            case R.id.trialButton:
                FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_CLICKBUY_1); //========== FLURRY
                buyTrial();
                break;
            case R.id.closeArea:
                finish();
                break;
        }

    }
}
