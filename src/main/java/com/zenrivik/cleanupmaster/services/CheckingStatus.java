package com.zenrivik.cleanupmaster.services;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and sets the device settings that battery profiles switch. Every method may run on a
 * background thread and never throws: a missing service, setting or permission reads as false and
 * a write that fails is skipped.
 */
public class CheckingStatus {

    public static boolean bluetooth_check(Context context) {
        try {
            // The default adapter is null on devices without Bluetooth, which reads as false.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when brightness (0..255) is above 100, the value battery profiles cap it to.
     */
    public static boolean brightness_check(Context context) {
        try {
            // If the setting is missing, the default 0 reads as not above 100.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) > 100;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean vibration_check(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only vibrate mode counts; normal and silent ringer modes both read false.
            return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean autosunc_check(Context context) {
        try {
            // Reads the device-wide master auto-sync switch, not the sync setting of any single
            // account.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean wifi_check(Context context) {
        try {
            // Uses the application context because getting WIFI_SERVICE from an activity context
            // can leak that activity on older Android versions.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when any network (mobile data or Wi-Fi) is connected.
     */
    public static boolean internet_check(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the info is null, which reads as not connected.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean gps_check(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; network-based location being on does not count.
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the screen-off timeout is already at the short 15 s that setScreentimeout writes
     * (the shortest option of the profile screens), or below.
     */
    public static boolean isScreenTimeoutset(Context context) {
        try {
            // A missing setting gives -1, which fails the timeout > 0 test and so reads as not
            // set.
            int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
            return timeout > 0 && timeout <= 15000;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setScreentimeout(Context context) {
        // 15000 ms is 15 s, the same bound isScreenTimeoutset checks.
        setScreentimeoutval(context, 15000);
    }

    public static void setScreentimeoutval(Context context, int timeout) {
        try {
            // This needs the write-settings permission; without it putInt throws, and the
            // exception is printed and the write skipped.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
