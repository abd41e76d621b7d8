package com.zenrivik.cleanupmaster.Util;

import com.zenrivik.cleanupmaster.App;

import java.util.ArrayList;

/**
 * Storage roots: [0] is the primary volume, [1] on are removable ones such as an SD card.
 */
public class MountPoints {

    public static ArrayList<String> returnMountPOints() {
        // Uses the application context, so it can be called without an activity.
        return GlobalData.mountPoints(App.getContext());
    }
}
