package com.zenrivik.cleanupmaster.processlist;

/**
 * One running app process, as read from /proc by com.jaredrummler:android-processes: its
 * process name (the package name for an app's main process) and pid.
 */
public class AndroidAppProcess {

    public final String name;
    public final int pid;

    /**
     * Both values are stored unchecked and never change afterwards.
     */
    public AndroidAppProcess(String name, int pid) {
        this.name = name;
        this.pid = pid;
    }
}
