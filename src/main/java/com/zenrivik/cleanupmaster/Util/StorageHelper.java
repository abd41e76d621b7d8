package com.zenrivik.cleanupmaster.Util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes: the primary external storage and, on request, the other readable
 * volumes under /storage (SD cards and USB drives).
 */
public class StorageHelper {

    /**
     * The primary storage comes first when it is a directory. Removable volumes follow in the
     * order listFiles returns them. The result is empty when nothing qualifies.
     */
    public static List<File> getStorages(boolean includeRemovable) {
        List<File> storages = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            storages.add(primary);
        }
        if (includeRemovable) {
            File[] volumes = new File("/storage").listFiles();
            if (volumes != null) {
                for (File volume : volumes) {
                    String name = volume.getName();
                    // Skipping "emulated", "self" and the primary directory keeps the primary
                    // storage from being listed a second time under another path.
                    if (volume.isDirectory() && volume.canRead() && !name.equals("emulated") && !name.equals("self")
                            && !volume.equals(primary)) {
                        storages.add(volume);
                    }
                }
            }
        }
        return storages;
    }
}
