/*
 * Loads product details through RxBilling, starts purchase flows through RxBillingFlow and turns
 * the purchase activity result into BillingView callbacks. onCreate must come before any load or
 * buy call, and onDestroy disposes every pending stream. Loads and purchases run on the io
 * scheduler and call the view on the main thread. The outcome of a purchase arrives separately
 * through handleBillingResult, which takes the request code, the result code and the Intent of an
 * activity result.
 */
package com.zenrivik.cleanupmaster.billing;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gen.rxbilling.client.RxBilling;
import com.gen.rxbilling.flow.BuyItemRequest;
import com.gen.rxbilling.flow.RxBillingFlow;
import com.gen.rxbilling.flow.delegate.ActivityFlowDelegate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BillingPresenter {

    /**
     * Request code sent with each buy request; handleBillingResult checks it to pick this flow's
     * results out from other activity results.
     */
    public static final int PAY_RESULT_REQUEST = 433;

    public interface BillingView {
        void onGetPurchaseSku(List<SkuDetails> purchaseSku);

        void onGetSubscribeSku(List<SkuDetails> subscribeSku);

        void onBuyLoadSuccess();

        void onPaySuccess(String sku);

        void onPayFailed(String sku);

        void onErrorBilling(Throwable throwable);
    }

    public final BillingView billingView;
    public final RxBilling rxBilling;
    public final RxBillingFlow rxBillingFlow;

    public CompositeDisposable disposables;

    public BillingPresenter(BillingView billingView, RxBilling rxBilling, RxBillingFlow rxBillingFlow) {
        this.billingView = billingView;
        this.rxBilling = rxBilling;
        this.rxBillingFlow = rxBillingFlow;
    }

    public void onCreate() {
        disposables = new CompositeDisposable();
    }

    /**
     * Requests details for these ids as in-app products; the SKU type decides which catalogue is
     * searched, so subscription ids go through loadSubscribeSku.
     */
    public void loadPurchaseSku(final List<String> skuList) {
        disposables.add(
                rxBilling.getSkuDetails(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(billingView::onGetPurchaseSku, billingView::onErrorBilling));
    }

    public void loadSubscribeSku(final List<String> skuList) {
        disposables.add(
                rxBilling.getSkuDetails(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(billingView::onGetSubscribeSku, billingView::onErrorBilling));
    }

    /**
     * Starts the purchase flow for the chosen SKU through an ActivityFlowDelegate bound to the
     * activity, and passes the current time in milliseconds as the last request argument. When
     * this stream completes, onBuyLoadSuccess is called; the result of the purchase itself comes
     * through handleBillingResult.
     */
    public void buy(final SkuDetails skuDetails, final FragmentActivity activity) {
        disposables.add(
                rxBillingFlow.buyItem(
                        new BuyItemRequest(skuDetails.getType(), skuDetails.getSku(), PAY_RESULT_REQUEST, String.valueOf(System.currentTimeMillis())),
                        new ActivityFlowDelegate(activity))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(billingView::onBuyLoadSuccess, billingView::onErrorBilling));
    }

    public void onDestroy() {
        disposables.dispose();
    }

    /**
     * Ignores results with any other request code; RESULT_CANCELED reports a failure, and every
     * other result code goes on to parsing.
     */
    public void handleBillingResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAY_RESULT_REQUEST) {
            if (resultCode == Activity.RESULT_CANCELED) {
                billingView.onPayFailed("data");
            } else {
                // Parses the INAPP_PURCHASE_DATA extra as JSON with the SkuDetails constructor; if
                // that throws, the view gets onPayFailed instead of onPaySuccess.
                final String jsonSku = data.getStringExtra("INAPP_PURCHASE_DATA");
                try {
                    SkuDetails skuDetails = new SkuDetails(jsonSku);
                    billingView.onPaySuccess(skuDetails.getSku());
                } catch (Exception e) {
                    e.printStackTrace();
                    billingView.onPayFailed("data");
                }
            }
        }
    }
}
