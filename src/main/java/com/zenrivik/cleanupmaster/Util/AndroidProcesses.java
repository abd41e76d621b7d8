package com.zenrivik.cleanupmaster.Util;

import com.zenrivik.cleanupmaster.processlist.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes through com.jaredrummler:android-processes, which reads /proc.
 * Used where ActivityManager reports no more than this app's own process.
 */
public class AndroidProcesses {

    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        // Each library model is copied into the app's own AndroidAppProcess, keeping only its name
        // and pid; an empty library result gives an empty list.
        for (com.jaredrummler.android.processes.models.AndroidAppProcess process
                : com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses()) {
            processes.add(new AndroidAppProcess(process.name, process.pid));
        }
        return processes;
    }
}
