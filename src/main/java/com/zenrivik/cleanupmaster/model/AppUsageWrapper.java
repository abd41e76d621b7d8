/*
 * Plain holder for one app's usage figures; isNonSystemApp starts true.
 */
package com.zenrivik.cleanupmaster.model;

public class AppUsageWrapper {

    public String appname, pkg, title, contentText, lastTimeStamp, name;
    public int progress, id;
    public long firsttimestamp, lastTimeUsed, timeInForeground;
    public boolean isNonSystemApp = true;
}
