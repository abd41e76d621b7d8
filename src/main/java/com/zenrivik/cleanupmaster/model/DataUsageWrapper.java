/*
 * Holds one app's traffic totals per network; isNonSystemApp starts false.
 */
package com.zenrivik.cleanupmaster.model;

public class DataUsageWrapper {
	public String appname, name, pkg;
	public int progress, uid;
	public long totDown, totUp, totWifiDown, totWifiUp, totMobDown, totMobUp;
	public boolean isNonSystemApp = false;
}
