/*
 * Holds the string names of analytics events for the trial offer screen: opening it, tapping buy,
 * and completing a purchase, each in three numbered variants from _0 to _2.
 */
package com.zenrivik.cleanupmaster.analytics;

public class AnalyticsEvent {

    public static String TRIAL_OFFER_SCREEN_OPEN_0 = "trial_offer_screen_open_0";
    public static String TRIAL_OFFER_SCREEN_OPEN_1 = "trial_offer_screen_open_1";
    public static String TRIAL_OFFER_SCREEN_OPEN_2 = "trial_offer_screen_open_2";

    public static String TRIAL_OFFER_SCREEN_CLICKBUY_0 = "trial_offer_screen_clickbuy_0";
    public static String TRIAL_OFFER_SCREEN_CLICKBUY_1 = "trial_offer_screen_clickbuy_1";
    public static String TRIAL_OFFER_SCREEN_CLICKBUY_2 = "trial_offer_screen_clickbuy_2";

    /**
     * The purchase event values use success_buy, while the constant names use SUCCESSBUY.
     */
    public static String TRIAL_OFFER_SCREEN_SUCCESSBUY_0 = "trial_offer_screen_success_buy_0";
    public static String TRIAL_OFFER_SCREEN_SUCCESSBUY_1 = "trial_offer_screen_success_buy_1";
    public static String TRIAL_OFFER_SCREEN_SUCCESSBUY_2 = "trial_offer_screen_success_buy_2";

}
