package com.zenrivik.cleanupmaster.datausage;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Received and sent bytes of one uid over mobile and Wi-Fi, from a start time until now, read
 * from NetworkStatsManager (API 23+). A query the system refuses counts as 0 bytes.
 */
@TargetApi(23)
public class NetworkStatsHelper {

    NetworkStatsManager networkStatsManager;
    int packageUid;

    /**
     * One helper serves one app: every query is made for packageUid.
     */
    public NetworkStatsHelper(NetworkStatsManager networkStatsManager, int packageUid) {
        this.networkStatsManager = networkStatsManager;
        this.packageUid = packageUid;
    }

    public long getPackageRxBytesMobile(Context context, long startTime) {
        // The subscriber id may be null; getSubscriberId explains when.
        return sumBytes(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), startTime, true);
    }

    public long getPackageTxBytesMobile(Context context, long startTime) {
        return sumBytes(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), startTime, false);
    }

    public long getPackageRxBytesWifi(long startTime) {
        return sumBytes(ConnectivityManager.TYPE_WIFI, "", startTime, true);
    }

    public long getPackageTxBytesWifi(long startTime) {
        return sumBytes(ConnectivityManager.TYPE_WIFI, "", startTime, false);
    }

    /**
     * Adds up the received (rx) or sent bytes of every bucket the query returns.
     */
    private long sumBytes(int networkType, String subscriberId, long startTime, boolean rx) {
        NetworkStats networkStats;
        try {
            // The window ends at the moment of the call, so repeated calls with the same start can
            // only grow.
            networkStats = networkStatsManager.queryDetailsForUid(networkType, subscriberId,
                    startTime, System.currentTimeMillis(), packageUid);
        } catch (SecurityException e) {
            e.printStackTrace();
            // Without usage access the system refuses the query, and the total shows as 0 instead
            // of failing the screen.
            return 0;
        }
        long bytes = 0;
        // One Bucket is reused: each getNextBucket call overwrites its fields before they are
        // read.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            bytes += rx ? bucket.getRxBytes() : bucket.getTxBytes();
        }
        // Closed once every bucket is read. On the SecurityException path no result exists to
        // close.
        networkStats.close();
        return bytes;
    }

    /**
     * The SIM's subscriber id, which needs READ_PHONE_STATE. From API 29 normal apps may not read
     * it; null then counts all mobile networks.
     */
    private String getSubscriberId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            // A device below API 29 without READ_PHONE_STATE also falls back to null.
            return null;
        }
    }
}
