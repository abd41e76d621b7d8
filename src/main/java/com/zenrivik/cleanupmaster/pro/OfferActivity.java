/*
 * Shows the "subscribe_offer" subscription offer and buys it through BillingPresenter. The flow
 * matches the trial screen, with a different SKU, layout and discount, and it sends no analytics
 * events. onCreate binds the views, shows a progress overlay, creates the presenter and requests
 * the SKU. onGetSubscribeSku stores the matching details and fills in the prices, which lets buy()
 * start a purchase. onPaySuccess marks the offer on the current user, saves the user and closes
 * the screen, while billing errors show a snackbar that can close it.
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

public class OfferActivity extends AppCompatActivity implements BillingPresenter.BillingView {

    @BindView(R.id.closeArea)
    public TextView closeArea;
    @BindView(R.id.offerLayout)
    public ConstraintLayout offerLayout;
    @BindView(R.id.tvOldPrice)
    public TextView tvOldPrice;
    @BindView(R.id.tvPrice)
    public TextView tvPrice;
    @BindView(R.id.tvPricePerWeek)
    public TextView tvPricePerWeek;
    @BindView(R.id.tvAutomaticPay)
    public TextView tvAutomaticPay;
    @BindView(R.id.getProButton)
    public FrameLayout getProButton;
    /**
     * This field is bound from R.id.progressBar, not from an id matching its name.
     */
    @BindView(R.id.progressBar)
    public FrameLayout flProgressBar;

    /**
     * Only getProButton buys, and buy() drops clicks that come before the SKU loads.
     */
    @OnClick({R.id.closeArea, R.id.getProButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeArea:
                finish();
                break;
            case R.id.getProButton:
                buy();
                break;
        }
    }

    public BillingPresenter billingPresenter;
    /**
     * Null until onGetSubscribeSku finds "subscribe_offer".
     */
    public SkuDetails skuDetails;
    public List<String> legalLinks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        ButterKnife.bind(this);

        flProgressBar.setVisibility(View.VISIBLE);

        billingPresenter = new BillingPresenter(this,
                new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer())),
                new RxBillingFlow(getApplicationContext(), new BillingServiceFactory(this, new RepeatConnectionTransformer())));

        billingPresenter.onCreate();

        loadOfferSku();

        legalLinks = new ArrayList<>();
        // These labels are passed to AppUtils.makePrivacyUnderline and are lower case here.
        legalLinks.add("privacy policy");
        legalLinks.add("terms and conditions");
        legalLinks.add("cancel");

        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The first pass uses the layout's placeholder price; onGetSubscribeSku rebuilds the
        // notice once the real price is known.
        tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getOfferAutoPayString(tvPrice.getText().toString()), legalLinks));
        tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Ignored while skuDetails is null.
     */
    public final void buy() {
        if (skuDetails != null) {
            billingPresenter.buy(skuDetails, OfferActivity.this);
        }
    }

    /**
     * Requests only the offer SKU; onGetSubscribeSku picks it out of the reply by id, ignoring
     * case.
     */
    public final void loadOfferSku() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subscribe_offer");
        billingPresenter.loadSubscribeSku(skuList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded, and the presenter decides what applies to billing.
        billingPresenter.handleBillingResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the activity finishes its own teardown.
        billingPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGetSubscribeSku(List<SkuDetails> skuDetailsList) {
        // The overlay is hidden even if no entry matches.
        flProgressBar.setVisibility(View.GONE);
        for (SkuDetails skuDetail : skuDetailsList) {

            if (skuDetail.getSku().equalsIgnoreCase("subscribe_offer")) {
                skuDetails = skuDetail;
                // Micros are converted to units: 49990000 gives 49.99.
                float priceYear = (float) ((skuDetails.getPriceAmountMicros() * 1.0F) / Math.pow(10, 6));
                tvPrice.setText(String.format("%.2f %s%s", priceYear, skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                // 49.99 / 52 gives about 0.96 per week.
                tvPricePerWeek.setText(String.format("%.2f %s%s", (priceYear / 52f), skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_week)));
                // The old price doubles the real one to show it as half off: 49.99 * 100 / 50 =
                // 99.98.
                tvOldPrice.setText(String.format("%.2f %s%s", (priceYear * 100 / 50f), skuDetails.getPriceCurrencyCode().toUpperCase(), getString(R.string.slash_year)));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvAutomaticPay.setText(AppUtils.makePrivacyUnderline(AppUtils.getOfferAutoPayString(tvPrice.getText().toString()), legalLinks));
                tvAutomaticPay.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    @Override
    public void onPaySuccess(String sku) {
        // The flag is set only when sku is a substring of "subscribe_offer". Saving and closing
        // happen regardless.
        if ("subscribe_offer".contains(sku)) {
            App.getCurrentUser().setOfferBuy(true);
        }
        App.getCurrentUser().save();
        finish();
    }

    @Override
    public void onErrorBilling(Throwable throwable) {
        // The snackbar stays until dismissed, and its Back action is a way out since onBackPressed
        // is empty.
        Snackbar.make(offerLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE).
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
     * Without the super call the back button does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onGetPurchaseSku(List<SkuDetails> skuDetails) {

    }
}
