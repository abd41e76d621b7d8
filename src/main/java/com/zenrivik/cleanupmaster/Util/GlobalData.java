package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.os.Build;

import com.zenrivik.cleanupmaster.model.BatteryProfileWrapper;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * State shared between screens, the pause windows of the cleaning features, and a small store of
 * serialized objects in the app's files folder.
 */
public class GlobalData {

    /**
     * How long after a boost, cooling or junk clean the result is still fresh, in ms. rampause is
     * how long the RAM percent saved at the last boost is shown instead of a new reading.
     */
    public static final long boostPause = 5 * 60 * 1000;
    public static final long rampause = 5 * 60 * 1000;
    /**
     * coolPause is 600,000 ms and junccleanPause 1,800,000 ms; boostPause and rampause are 300,000
     * ms each.
     */
    public static final long coolPause = 10 * 60 * 1000;
    public static final long junccleanPause = 30 * 60 * 1000;

    /**
     * Folder of app backups under the external storage root.
     */
    public static final String backuppath = "/CleanUpMaster/Backup/";

    public static String FILE_NAME;
    public static String cpu_temperature;
    public static String temperaryTemp;
    public static String fromBattery;
    public static String typeBattery;

    public static boolean afterDelete;
    public static boolean backPressedResult;
    public static boolean cacheCheckedAboveMarshmallow;
    public static boolean fromDatausageSetting;
    public static boolean fromNotificationsetting;
    public static boolean fromSocialCleaning;
    public static boolean fromSpacemanager;
    public static boolean fromdup;
    public static boolean isExecuting;
    public static boolean phone_state_Permission;
    public static boolean imageviewed;
    public static boolean loadAds;
    public static boolean shouldContinue;

    public static int batteryLevel;
    public static int deviceHeight;
    public static int deviceWidth;

    /**
     * Similar-photo settings; Util.setSavedPreferences replaces them with saved ones.
     */
    public static int duplicacyLevel = 50;
    public static int duplicacyDist = 10;
    public static int duplicacyTime = 30;

    public static BatteryProfileWrapper batteryprofilewrapper;
    public static ArrayList<JunkListWrapper> cacheContainingApps = new ArrayList<>();
    public static ArrayList<JunkListWrapper> junkToDelete = new ArrayList<>();
    public static ArrayList<JunkListWrapper> junkData = new ArrayList<>();
    public static ArrayList<ProcessWrapper> processDataList = new ArrayList<>();

    /**
     * Number of '/' in the path, e.g. 3 for "/storage/emulated/0".
     */
    public static int StringItirator(String path) {
        // A trailing slash counts as well, so "/a/b/" gives 3.
        int count = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Compared case-insensitively, so a model name that already begins with the maker does not
        // get the maker twice.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Paths of the mounted storage volumes.
     */
    public static ArrayList<String> mountPoints(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        for (File storage : StorageHelper.getStorages(true)) {
            paths.add(storage.getAbsolutePath());
        }
        return paths;
    }

    public static File objFile(Context context, String name) {
        // Objects live in the app's private files folder, one file per name.
        return new File(context.getFilesDir(), name);
    }

    public static boolean isObjExist(Context context, String name) {
        return objFile(context, name).exists();
    }

    /**
     * A missing file throws FileNotFoundException, so isObjExist is checked first;
     * ClassNotFoundException comes when the stored class no longer exists in the app.
     */
    public static Object getObj(Context context, String name) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(objFile(context, name)));
        try {
            return in.readObject();
        } finally {
            // Closing the object stream also closes the file stream under it.
            in.close();
        }
    }

    /**
     * obj and everything it references must be Serializable, or writeObject throws
     * NotSerializableException; an earlier file of the same name is replaced.
     */
    public static void saveObj(Context context, String name, Object obj) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objFile(context, name)));
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
    }

    public static void deleteObj(Context context, String name) {
        // The delete result is ignored, so deleting a name never saved does nothing.
        objFile(context, name).delete();
    }
}
