/*
 * Helpers for the file browser. One reports whether storage access is granted. The other appends
 * an entry for each readable file that a directory lists through a filter, then sorts the combined
 * list. The list belongs to the caller; it is changed in place and returned.
 */
package com.zenrivik.cleanupmaster.filemanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Utility {

    /**
     * Returns false only when both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are denied, so
     * either grant alone gives true. Below API 23 the check is skipped and true is returned.
     */
    public static boolean checkStorageAccessPermissions(Context context) {

        boolean permittedToReadExternalStorage = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readResult
                    = context.checkCallingOrSelfPermission(READ_EXTERNAL_STORAGE);
            int writeResult
                    = context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE);

            if (readResult != PackageManager.PERMISSION_GRANTED &&
                    writeResult != PackageManager.PERMISSION_GRANTED) {
                permittedToReadExternalStorage = false;
            } else {
                permittedToReadExternalStorage = true;
            }
        }

        return permittedToReadExternalStorage;
    }


    public static ArrayList<FileListItem> prepareFileListEntries(ArrayList<FileListItem> internalList,
                                                                 File path,
                                                                 ExtensionFilter filter) {
        FileListItem fileListItem = null;

        try {
            // listFiles returns null when path is not a directory or cannot be read. The loop then
            // throws before adding anything, and the catch below also skips the sort.
            for (File file : path.listFiles(filter)) {
                if (file.canRead()) {
                    fileListItem = new FileListItem();
                    fileListItem.setFilename(file.getName());
                    fileListItem.setDirectory(file.isDirectory());
                    fileListItem.setLocation(file.getAbsolutePath());
                    fileListItem.setTime(file.lastModified());
                    internalList.add(fileListItem);
                }
            }
            Collections.sort(internalList);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // An unreadable directory adds nothing; the caller's own entries are still returned.
        }

        return internalList;
    }
}
