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

/**
 * Third variant of the trial paywall for "subscribe_year_trial", picked by
 * BillingHelper.openTrialActivity. It sends the AnalyticsEvent *_2 events.
 */
public class ThirdTrialActivity extends AppCompatActivity implements BillingPresenter.BillingView {
    @BindView(R.id.closeArea)
    public LinearLayout closeArea;
    @BindView(R.id.thirdTrialLayout)
    public FrameLayout thirdTrialLayout;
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

    public SkuDetails trialSku;

    public BillingPresenter billingPresenter;
    public List<String> policyLinks;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingPresenter.handleBillingResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_trial);
        ButterKnife.bind(this);
        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_OPEN_2);
        flProgressBar.setVisibility(View.VISIBLE);
        billingPresenter = new BillingPresenter(this, new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer())));
        billingPresenter.onCreate();
        loadTrialSku();
        policyLinks = new ArrayList<>();
        policyLinks.add("Privacy Policy");
        policyLinks.add("Terms and Conditions");
        policyLinks.add("Cancel");
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()), policyLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        billingPresenter.onDestroy();
        super.onDestroy();
    }

    public final void loadTrialSku() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subscribe_year_trial");
        billingPresenter.loadSubscribeSku(skuList);
    }

    public final void buyTrial() {
        if (trialSku != null) {
            billingPresenter.buy(trialSku, this);
        }
    }

    @Override
    public void onGetSubscribeSku(List<SkuDetails> skuDetails) {
        flProgressBar.setVisibility(View.GONE);
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equalsIgnoreCase("subscribe_year_trial")) {
                trialSku = skuDetail;
                float priceYear = (float) ((float) (skuDetail.getPriceAmountMicros()) * 1f / Math.pow(10d, 6d));
                String currency = trialSku.getPriceCurrencyCode().toUpperCase();
                tvPrice.setText(String.format(AppUtils.priceFormat, priceYear, currency, getString(R.string.slash_year)));
                tvPricePerWeek.setText(String.format(AppUtils.priceFormat, priceYear / 52, currency, getString(R.string.slash_week)));
                tvOldPrice.setText(String.format(AppUtils.priceFormat, priceYear * 100 / 75, currency, getString(R.string.slash_year)));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()), policyLinks));
                tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onErrorBilling(Throwable error) {
        Snackbar.make(thirdTrialLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(android.R.color.white))
                .setAction(R.string.back, view -> finish())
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
        if ("subscribe_year_trial".equals(sku)) {
            App.getCurrentUser().setSuperTrialBuy(true);
        }
        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_SUCCESSBUY_2);
        App.getCurrentUser().save();
        finish();
    }

    @Override
    public void onPayFailed(String sku) {

    }

    @OnClick({R.id.closeArea, R.id.getProButton, R.id.trialButton})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getProButton:
            case R.id.trialButton:
                FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_CLICKBUY_2);
                buyTrial();
                break;
            case R.id.closeArea:
                finish();
                break;
        }
    }
}
