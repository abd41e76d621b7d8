package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the preferences file "default_sp". getString gives null for a key never
 * saved; the battery profile getters give the built-in profile instead.
 */
public class SharedPrefUtil {

    public static final String PREFS_NAME = "default_sp";
    public static final String LASTBOOSTTIME = "LASTBOOSTTIME";
    public static final String FIRST_LAUNCH_DONE = "FIRST_LAUNCH_DONE";

    /**
     * Built-in profiles. A true flag means that setting is switched off to save power, so
     * "Default" leaves everything on and "Battery Saver" turns everything off.
     */
    public static final String DEFAULT_PROFILE = "{\"name\":\"Default\",\"wifi\":false,\"blootooth\":false,\"autosync\":false,"
            + "\"brightness\":false,\"timeout\":false,\"vibration\":false}";
    public static final String SLEEP_PROFILE = "{\"name\":\"Battery Saver\",\"wifi\":true,\"blootooth\":true,\"autosync\":true,"
            + "\"brightness\":true,\"timeout\":true,\"vibration\":true}";

    public SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        // MODE_PRIVATE keeps the file to this app; every instance reads the same "default_sp"
        // file.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once setFirstLaunch has recorded the first launch.
     */
    public static boolean isFirstLaunch(Context context) {
        // Reads false until setFirstLaunch has run, since a missing key gives false.
        return new SharedPrefUtil(context).getBoolean(FIRST_LAUNCH_DONE);
    }

    public static void setFirstLaunch(Context context) {
        new SharedPrefUtil(context).saveBoolean(FIRST_LAUNCH_DONE, true);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        if (value == null) {
            // apply writes in the background; the new value reads back at once in this process but
            // may not be on disk if the process dies.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Like getBoolean, but a switch never saved is on.
     */
    public boolean getBooleanToggle(String key) {
        return preferences.getBoolean(key, true);
    }

    public void saveBooleanToggle(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A key never saved reads 0, the same as a saved 0.
        return preferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getStringDefault(String key) {
        // A profile never saved reads as the built-in Default JSON; saving null removes the key
        // and brings that back.
        return preferences.getString(key, DEFAULT_PROFILE);
    }

    public void saveStringDefault(String key, String value) {
        saveString(key, value);
    }

    public String getStringSleep(String key) {
        // Differs from getStringDefault only in which built-in profile fills a missing key.
        return preferences.getString(key, SLEEP_PROFILE);
    }

    public void saveStringSleep(String key, String value) {
        saveString(key, value);
    }
}
