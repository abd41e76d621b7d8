package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;

import com.zenrivik.cleanupmaster.SplashActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: byte and duration texts, time differences, the ignore list of system apps
 * treated like user apps, and a few device measurements.
 */
public class Util {

    /**
     * True while the Home tab is the page on screen.
     */
    public static boolean isHome;

    /**
     * Entry animation used by the tab pages.
     */
    public static SwitchAnimationUtil.AnimationType tabAnimationType = SwitchAnimationUtil.AnimationType.HORIZON_CROSS;

    /**
     * System apps whose labels are listed here are handled like user apps.
     */
    public static final List<String> IGNORE_LIST = Arrays.asList("Chrome", "YouTube", "Gmail", "Maps", "Photos",
            "Drive", "Duo", "Hangouts", "Facebook", "Messenger", "WhatsApp", "Instagram", "Google Play Music",
            "Google Play Movies & TV", "Google Play Books", "Google Play Games");

    /**
     * unitIndex never goes past the last entry, so anything above 1024 PB stays in PB.
     */
    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * Index into UNITS for the given size: the largest unit in which the value is at least 1.
     */
    public static int unitIndex(long bytes) {
        int index = 0;
        double value = bytes;
        // Math.abs gives a negative size the same unit as its magnitude.
        while (Math.abs(value) >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /**
     * The number part, with a '.' decimal point whatever the locale, e.g. "1.50" for 1536 bytes.
     */
    public static String convertBytes_only(long bytes) {
        int index = unitIndex(bytes);
        if (index == 0) {
            // Plain bytes are shown as a whole number, without decimals.
            return String.valueOf(bytes);
        }
        // Rounding can reach the next unit's threshold: 1048575 bytes gives "1024.00" with unit
        // KB.
        return String.format(Locale.US, "%.2f", bytes / Math.pow(1024, index));
    }

    public static String convertBytes_unit(long bytes) {
        return UNITS[unitIndex(bytes)];
    }

    /**
     * Number and unit with exactly one space between them, e.g. "1.50 KB" or "0 B".
     */
    public static String convertBytes(long bytes) {
        return convertBytes_only(bytes) + " " + convertBytes_unit(bytes);
    }

    /**
     * Milliseconds between two millisecond timestamps, with the sentinels of
     * SplashActivity.checkTimeDifference for missing or negative input.
     */
    public static long checkTimeDifference(String first, String second) {
        return SplashActivity.checkTimeDifference(first, second);
    }

    /**
     * With summary false, the two largest parts, e.g. "2 days 3 hrs" or "5 mins 10 secs". With
     * summary true, whole hours and minutes, e.g. "27 hrs 4 mins", so that the first word is the
     * number.
     */
    public static String getDurationBreakdown(long millis, boolean summary) {
        // Negative durations read as zero.
        if (millis < 0) {
            millis = 0;
        }
        long seconds = millis / 1000;
        if (summary) {
            // Summary mode has no days and drops seconds: 97,500,000 ms gives "27 hrs 5 mins".
            // Under an hour only minutes are shown, "0 mins" below one minute.
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            if (hours == 0) {
                return minutes + " mins";
            }
            return hours + " hrs " + minutes + " mins";
        }
        // Days, hours, minutes and seconds, each as the remainder after the larger units.
        long[] values = {seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60};
        String[] names = {"days", "hrs", "mins", "secs"};
        StringBuilder builder = new StringBuilder();
        int parts = 0;
        // Starts at the first non-zero unit and always adds the next one, even when it is zero:
        // 3,600,000 ms gives "1 hr 0 mins".
        for (int i = 0; i < values.length && parts < 2; i++) {
            if (values[i] > 0 || parts > 0) {
                if (parts > 0) {
                    builder.append(" ");
                }
                // A value of exactly 1 drops the trailing 's', e.g. "1 day" or "1 hr".
                builder.append(values[i]).append(" ").append(values[i] == 1 ? names[i].substring(0, names[i].length() - 1) : names[i]);
                parts++;
            }
        }
        // Under one second no unit is appended, hence the fallback.
        return parts == 0 ? "0 secs" : builder.toString();
    }

    /**
     * False when the label is on IGNORE_LIST (case ignored).
     */
    public static boolean notInIgnoreList(String appLabel) {
        for (String label : IGNORE_LIST) {
            // equalsIgnoreCase is false for a null label, so null counts as not listed.
            if (label.equalsIgnoreCase(appLabel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends text to fileName in the folder of the daily log file (GlobalData.FILE_NAME), or the
     * external storage root. Failures are ignored.
     */
    public static void appendLog(String text, String fileName) {
        try {
            // Without GlobalData.FILE_NAME the file goes to the external storage root.
            File folder = GlobalData.FILE_NAME != null ? new File(GlobalData.FILE_NAME).getParentFile() : Environment.getExternalStorageDirectory();
            // Opened in append mode, so earlier content is kept.
            FileWriter writer = new FileWriter(new File(folder, fileName), true);
            writer.append(text);
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Height of the action bar in px from the theme, 0 if the theme has none.
     */
    public static int actionbarsize(Context context) {
        TypedValue tv = new TypedValue();
        // The AppCompat attribute is tried first, then the platform one, so either kind of theme
        // gives a size.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)
                || context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's dimension to pixels for this display.
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Design capacity of the battery in mAh from the system power profile, 0 when unknown.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is a hidden platform class reached by reflection. Any failure,
            // including a missing class or method, gives 0.
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            // A result that is not a Double also ends in the catch and gives 0.
            return (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Loads the saved similar-photo settings into GlobalData. A value not saved (0) keeps the
     * default.
     */
    public static void setSavedPreferences(Context context) {
        SharedPrefUtil prefs = new SharedPrefUtil(context);
        // A stored 0 cannot be told apart from an unsaved value, so 0 never replaces the default.
        if (prefs.getInt("DUPLICACY_LEVEL") != 0) {
            GlobalData.duplicacyLevel = prefs.getInt("DUPLICACY_LEVEL");
        }
        if (prefs.getInt("DUPLICACY_DIST") != 0) {
            GlobalData.duplicacyDist = prefs.getInt("DUPLICACY_DIST");
        }
        if (prefs.getInt("DUPLICACY_TIME") != 0) {
            GlobalData.duplicacyTime = prefs.getInt("DUPLICACY_TIME");
        }
    }
}
