/*
 * Stands in for the system network-usage service in Robolectric tests, where tests set per-app
 * byte counts ahead of time. install builds a manager on the application, registers it as the
 * network stats service on the application's base context, and returns that manager's shadow.
 * setBytes records a received/sent pair in a map keyed by uid and network type. queryDetailsForUid
 * creates a NetworkStats without running its real constructor and hands the recorded pair, or
 * null, to the nested shadow. That shadow then yields the pair as a single bucket. The subscriber
 * id and time range play no part in the lookup.
 */
package com.zenrivik.cleanupmaster;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Test host: Robolectric has no NetworkStatsManager. This one answers queryDetailsForUid with one
 * bucket of the rx/tx bytes the test set for that uid and network type, or no bucket.
 */
@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {

    /**
     * Key is "uid/networkType" and the value is {rx, tx}; a second setBytes for the same uid and
     * type replaces the first pair.
     */
    private final Map<String, long[]> bytes = new HashMap<>();

    /** Makes the system service available to the app and returns its shadow. */
    public static ShadowNetworkStatsManager install(Application app) {
        NetworkStatsManager manager = new NetworkStatsManager(app, null);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService(Context.NETWORK_STATS_SERVICE, manager);
        // The shadow of this same instance is returned, so setBytes reaches the manager that
        // getSystemService hands out.
        return Shadow.extract(manager);
    }

    public void setBytes(int uid, int networkType, long rx, long tx) {
        // Example: setBytes(10050, 1, 500, 200) stores {500, 200} under "10050/1".
        bytes.put(uid + "/" + networkType, new long[]{rx, tx});
    }

    @Implementation
    protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long start, long end, int uid) {
        // The parameter types select the six-argument constructor, whose shadow body is empty, so
        // the null context, template and service are never touched.
        NetworkStats stats = Shadow.newInstance(NetworkStats.class,
                new Class<?>[]{Context.class, NetworkTemplate.class, int.class, long.class, long.class,
                        INetworkStatsService.class}, new Object[]{null, null, 0, start, end, null});
        ((ShadowNetworkStats) Shadow.extract(stats)).next = bytes.get(uid + "/" + networkType);
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class ShadowNetworkStats {
        /**
         * The pending {rx, tx} pair; null means no bucket is left, which is also the state when no
         * bytes were set for the queried uid and type.
         */
        long[] next;

        /**
         * The empty body replaces the real constructor, so a NetworkStats can exist without a real
         * service behind it.
         */
        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                                       INetworkStatsService service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next != null;
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (next == null) {
                return false;
            }
            // The byte counts are written by reflection into the caller's bucket; its other fields
            // keep whatever values they had.
            ReflectionHelpers.setField(bucket, "mRxBytes", next[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", next[1]);
            // Clearing here makes every later hasNextBucket and getNextBucket report nothing, so
            // each query yields at most one bucket.
            next = null;
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
