package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;

/**
 * File writes on a removable volume. Where a plain File delete is refused (SD cards from Android
 * 5 on), the folder the user picked in the SD-card dialog (Storage Access Framework tree, stored
 * by FilesGridScreen.onActivityResultLollipop) is used instead.
 */
public class FileUtil {
    public static final String SD_TREE_URI = "SD_TREE_URI";

    public static boolean IsDeletionBelow6() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isSystemAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when a file can be created in folder, or the picked tree covers it.
     */
    public static boolean isWritableNormalOrSaf(Context context, File folder) {
        // The nanoTime suffix keeps the probe clear of existing names; createNewFile returns false
        // for a name that exists, and that case falls through to the tree check.
        File probe = new File(folder, ".probe" + System.nanoTime());
        try {
            if (probe.createNewFile()) {
                probe.delete();
                return true;
            }
        } catch (IOException e) {
            // not writable as a plain file
        }
        return getDocumentUri(context, folder) != null;
    }

    /**
     * Deletes the file, through the picked tree when a plain delete fails. True when it is gone.
     */
    public static boolean deleteFile(Context context, File file) {
        // A file that is already gone counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        Uri uri = getDocumentUri(context, file);
        if (uri != null) {
            try {
                DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Success is judged by the file having gone, not by deleteDocument, whose failure is only
        // logged.
        return !file.exists();
    }

    /**
     * The document of file inside the stored tree, or null when no tree was picked or it does not
     * hold the file. A tree id reads "VOLUME:relative/path", VOLUME being "primary" or the SD
     * card's id, which is also its folder name under /storage.
     */
    public static Uri getDocumentUri(Context context, File file) {
        String stored = new SharedPrefUtil(context).getString(SD_TREE_URI);
        if (stored == null) {
            return null;
        }
        Uri treeUri = Uri.parse(stored);
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = treeId.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String volume = treeId.substring(0, colon);
        String treePath = treeId.substring(colon + 1);
        File root = volume.equals("primary") ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
        String rootPath = root.getAbsolutePath();
        String path = file.getAbsolutePath();
        // Matching on rootPath + "/" keeps a sibling such as /storage/AB12 from matching a root
        // /storage/AB.
        if (!path.equals(rootPath) && !path.startsWith(rootPath + "/")) {
            return null;
        }
        // Example: tree "AB12-CD34:DCIM" and file /storage/AB12-CD34/DCIM/a.jpg give relative
        // "DCIM/a.jpg" and document id "AB12-CD34:DCIM/a.jpg".
        String relative = path.substring(rootPath.length()).replaceFirst("^/", "");
        // An empty tree path means the whole volume was picked, so every file on it matches.
        if (!relative.equals(treePath) && !relative.startsWith(treePath.isEmpty() ? "" : treePath + "/")) {
            return null;
        }
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, volume + ":" + relative);
    }
}
