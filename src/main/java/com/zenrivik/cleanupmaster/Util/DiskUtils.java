package com.zenrivik.cleanupmaster.Util;

import android.os.StatFs;

import java.io.File;

/**
 * Size of the volume a path is on, from StatFs; 0 when the path cannot be read.
 */
public class DiskUtils {

    public static long getTotalMemorySize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // The long getters keep the product in range: 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000, beyond an int.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getAvailableMemorySize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Counts only the blocks free for apps, not those the file system keeps back.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
