/*
 * Fetches the user's existing in-app and subscription purchases through RxBilling and passes the
 * resulting lists, or any errors, to a BillingHistoryView. onCreate must run before either getter,
 * because it creates the CompositeDisposable that the getters add to, and onDestroy disposes it,
 * which cancels queries still in flight. Each query runs on the io scheduler and calls the view on
 * the main thread.
 */
package com.zenrivik.cleanupmaster.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gen.rxbilling.client.RxBilling;
import com.gen.rxbilling.flow.RxBillingFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BillingHistory {

    public interface BillingHistoryView {
        void onGetHistoryPurchase(List<Purchase> purchaseSku);

        void onGetHistorySubscribe(List<Purchase> subscribeSku);

        void onErrorBilling(Throwable throwable);
    }

    public final BillingHistoryView historyView;
    public final RxBilling rxBilling;

    /**
     * Null until onCreate runs; once onDestroy has disposed it, anything added afterwards is
     * disposed at once, so later getter calls deliver nothing.
     */
    public CompositeDisposable disposables;

    public BillingHistory(BillingHistoryView historyView, RxBilling rxBilling, RxBillingFlow rxBillingFlow) {
        this.historyView = historyView;
        this.rxBilling = rxBilling;
    }

    public void onCreate() {
        disposables = new CompositeDisposable();
    }

    public void getHistoryPurchase() {
        // Asks for INAPP purchases, so subscriptions never appear in this list.
        disposables.add(
                rxBilling.getPurchases(BillingClient.SkuType.INAPP)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(historyView::onGetHistoryPurchase, historyView::onErrorBilling));
    }

    public void getHistorySubscribe() {
        disposables.add(
                rxBilling.getPurchases(BillingClient.SkuType.SUBS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(historyView::onGetHistorySubscribe, historyView::onErrorBilling));
    }

    public void onDestroy() {
        disposables.dispose();
    }
}
