package com.zenrivik.cleanupmaster.notificationcleaner;

import java.io.Serializable;

/**
 * One captured notification, saved in the list under "notification_list".
 */
public class NotifcationWrapper implements Serializable {
    public String pkg;
    public String appname;
    public String text;
    public long postTime;
}
