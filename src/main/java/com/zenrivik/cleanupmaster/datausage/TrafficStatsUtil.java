package com.zenrivik.cleanupmaster.datausage;

import android.net.TrafficStats;

/**
 * Per-uid byte counters since boot from TrafficStats, for releases without NetworkStatsManager.
 * TrafficStats.UNSUPPORTED (-1) is passed on as is.
 */
public class TrafficStatsUtil {

    /**
     * These counts start at boot, so they reset on reboot and take no start time.
     */
    public static long getPackageRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    public static long getPackageTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }
}
