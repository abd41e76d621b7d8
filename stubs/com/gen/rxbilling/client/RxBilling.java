// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.client;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.Single;

import java.util.List;

public interface RxBilling {
    Single<List<Purchase>> getPurchases(String skuType);

    Single<List<SkuDetails>> getSkuDetails(SkuDetailsParams params);
}
