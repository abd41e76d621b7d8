package com.zenrivik.cleanupmaster.analytics;

import com.flurry.android.FlurryAgent;

/**
 * Sends the AnalyticsEvent names to Flurry, which App.initFlurry sets up at start.
 */
public class FlurryAnalytics {

    /**
     * The event name goes to Flurry as given, with no parameters.
     */
    public static void sendEvent(String event) {
        FlurryAgent.logEvent(event);
    }
}
