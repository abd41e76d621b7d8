// Stand-in for Google Play Billing Library 2.x (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.List;

/**
 * The client with the static accessors the billing.tasks package uses. No Play billing service can
 * be bound here: every service call fails with a RemoteException.
 */
public class BillingClientImpl extends BillingClient {

    /** The Play billing service as the tasks call it; it is absent, so each call throws. */
    public static final class BillingService {
        public Bundle zza(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException {
            throw new RemoteException("No Play billing service");
        }

        public Bundle zzb(int apiVersion, String packageName, String sku, Bundle extraParams) throws RemoteException {
            throw new RemoteException("No Play billing service");
        }

        public Bundle zzb(int apiVersion, String packageName, String sku, String type, Bundle extraParams) throws RemoteException {
            throw new RemoteException("No Play billing service");
        }

        public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException {
            throw new RemoteException("No Play billing service");
        }
    }

    /** A purchase-history answer: its result and its records (null when the query failed). */
    public static final class b_2 {
        private final BillingResult result;
        private final List<PurchaseHistoryRecord> records;

        public b_2(BillingResult result, List<PurchaseHistoryRecord> records) {
            this.result = result;
            this.records = records;
        }

        public BillingResult a() {
            return result;
        }

        public List<PurchaseHistoryRecord> b() {
            return records;
        }
    }

    public static final String VERSION_NAME = "2.0.3";

    private final Context context;
    private final BillingService service = new BillingService();
    private final int childDirected = 0;
    private final int underAgeOfConsent = 0;

    public BillingClientImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Posts the runnable to the UI thread. */
    public static void a(BillingClientImpl client, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Context b(BillingClientImpl client) {
        return client.context;
    }

    /** Queries the purchase history of the type from the service, which is absent here. */
    public static b_2 b(BillingClientImpl client, String skuType) {
        // Always answers SERVICE_DISCONNECTED with null records and never calls the service; the
        // Play library asks the bound service for the history.
        return new b_2(BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("No Play billing service").build(), null);
    }

    public static BillingService c(BillingClientImpl client) {
        return client.service;
    }

    public static int d(BillingClientImpl client) {
        return client.childDirected;
    }

    public static int e(BillingClientImpl client) {
        return client.underAgeOfConsent;
    }

    public static String f(BillingClientImpl client) {
        return VERSION_NAME;
    }

    public static Bundle g(BillingClientImpl client) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", VERSION_NAME);
        return extraParams;
    }
}
