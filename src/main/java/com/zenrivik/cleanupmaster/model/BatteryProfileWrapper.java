/*
 * Named battery profile: one on/off flag per device setting, all false by default.
 */
package com.zenrivik.cleanupmaster.model;

public class BatteryProfileWrapper {
	public String name;

	public boolean wifi;
	public boolean blootooth;
	public boolean gps;
	public boolean vibration;
	public boolean autosync;
	public boolean timeout;
	public boolean brightness;
	public boolean internet;
}
