/*
 * Shows a yearly trial subscription offer and buys it through BillingPresenter, which answers
 * through the BillingView callbacks. onCreate binds the views, shows a progress overlay, builds
 * the presenter and asks it for the "subscribe_year_trial" SKU. onGetSubscribeSku stores the
 * matching SkuDetails and fills in the prices, after which buy() can start a purchase.
 * onPaySuccess records the purchase on the current user, saves it and closes the screen. Billing
 * errors show a snackbar that stays until dismissed and whose action closes the screen.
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

public class FirstTrialActivity extends AppCompatActivity implements BillingPresenter.BillingView {

    @BindView(R.id.closeArea)
    public LinearLayout closeArea;
    @BindView(R.id.firstTrialLayout)
    public FrameLayout firstTrialLayout;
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
     * Both purchase buttons log the same click event and take the same buy path. The event is sent
     * even when buy() does nothing because the SKU has not loaded yet.
     */
    @OnClick({R.id.closeArea, R.id.getProButton, R.id.trialButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeArea:
                finish();
                break;
            case R.id.getProButton:
            case R.id.trialButton:
                FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_CLICKBUY_0);
                buy();
                break;
        }
    }

    public BillingPresenter billingPresenter;
    /**
     * Null until onGetSubscribeSku finds the trial SKU, so buy() ignores clicks made before then.
     */
    public SkuDetails skuDetails;
    /**
     * Link labels handed to AppUtils.makePrivacyUnderline for the auto-pay notice;
     * onGetSubscribeSku reuses this list when it rebuilds the text.
     */
    public List<String> legalLinks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_trial);
        ButterKnife.bind(this);

        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_OPEN_0);

        // The overlay stays up until onGetSubscribeSku hides it; onErrorBilling does not hide it.
        flProgressBar.setVisibility(View.VISIBLE);

        // The presenter gets one client for queries and one for the purchase flow. Both are built
        // on the application context, and the flow's service factory also takes the activity.
        billingPresenter = new BillingPresenter(this,
                new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer())));

        // The presenter's lifecycle starts here and ends in onDestroy.
        billingPresenter.onCreate();

        loadTrialSku();

        legalLinks = new ArrayList<>();
        legalLinks.add("Privacy Policy");
        legalLinks.add("Terms and Conditions");
        legalLinks.add("Cancel");

        // Until the SKU arrives the views show the layout's own text. This first pass strikes
        // through the old price and builds the auto-pay notice from whatever tvPrice holds.
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()), legalLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Starts a purchase of the loaded SKU and does nothing while skuDetails is null.
     */
    public final void buy() {
        if (skuDetails != null) {
            billingPresenter.buy(skuDetails, this);
        }
    }

    /**
     * Requests details for the single trial SKU; the matching entry is picked out in
     * onGetSubscribeSku.
     */
    public final void loadTrialSku() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subscribe_year_trial");
        billingPresenter.loadSubscribeSku(skuList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code is handed to the presenter, which processes the purchase flow result;
        // nothing is filtered here.
        billingPresenter.handleBillingResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the activity's own teardown.
        billingPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGetSubscribeSku(List<SkuDetails> skuDetailsList) {
        // The overlay is hidden even when no entry matches, which leaves skuDetails null and buy()
        // inert.
        flProgressBar.setVisibility(View.GONE);
        for (SkuDetails skuDetail : skuDetailsList) {

            if (skuDetail.getSku().equalsIgnoreCase("subscribe_year_trial")) {
                skuDetails = skuDetail;
                // Prices come in micros: 29990000 becomes 29.99.
                float priceYear = (float) ((skuDetails.getPriceAmountMicros() * 1.0F) / Math.pow(10, 6));
                tvPrice.setText(String.format("%.2f %s%s", priceYear, skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                // The weekly price divides the yearly one by 52, so 29.99 gives about 0.58.
                // String.format without a Locale uses the default locale, so the decimal separator
                // may be a comma.
                tvPricePerWeek.setText(String.format("%.2f %s%s", (priceYear / 52f), skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_week)));
                // The struck-through old price shows the real one as a 25% discount: 29.99 * 100 /
                // 75 = 39.9867, printed as 39.99.
                tvOldPrice.setText(String.format("%.2f %s%s", (priceYear * 100 / 75f), skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The notice is rebuilt now that tvPrice holds the formatted price set above.
                tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getTrialAutoPayString(tvPrice.getText().toString()), legalLinks));
                tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    @Override
    public void onPaySuccess(String sku) {
        // The flag is set only when sku is a substring of the trial id. The user is saved and the
        // screen closes either way.
        if ("subscribe_year_trial".contains(sku)) {
            App.getCurrentUser().setSuperTrialBuy(true);
        }
        FlurryAnalytics.sendEvent(AnalyticsEvent.TRIAL_OFFER_SCREEN_SUCCESSBUY_0);
        App.getCurrentUser().save();
        finish();
    }

    @Override
    public void onErrorBilling(Throwable throwable) {
        // The snackbar stays until dismissed. Its Back action and the close area are the ways out,
        // since onBackPressed does nothing.
        Snackbar.make(firstTrialLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE).
                setActionTextColor(getResources().getColor(android.R.color.white)).
                setAction(R.string.back, view -> finish()).
                show();
    }

    @Override
    public void onBuyLoadSuccess() {

    }

    @Override
    public void onPayFailed(String skuId) {

    }

    /**
     * Leaving out the super call makes the back button do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onGetPurchaseSku(List<SkuDetails> skuDetails) {

    }
}
