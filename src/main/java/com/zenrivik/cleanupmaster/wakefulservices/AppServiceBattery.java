/*
 * Switches device settings between two stored battery profiles when woken. onHandleIntent
 * registers batteryReceiver for battery-changed broadcasts, and the receiver compares the current
 * level with a threshold derived from preferences. While the saver flag is on, it picks the low or
 * recover profile JSON, saves it as the selected profile, applies its flags and posts a
 * notification if the profile name changed. The receiver sets the prefs and context fields that
 * applyProfile and showProfileNotification read, so those two depend on a broadcast having arrived
 * first. onDestroy unregisters the receiver.
 */
package com.zenrivik.cleanupmaster.wakefulservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.battery_module.BatterySaverActivity;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServiceBattery extends IntentService {

    /**
     * Created anew on every broadcast in batteryReceiver. showProfileNotification reads it, so it
     * stays null until the first broadcast.
     */
    public SharedPrefUtil prefs;
    /**
     * The receiver's context, set on every broadcast. applyProfile reaches system services through
     * it, so a call made before any broadcast fails inside applyProfile's catch and changes
     * nothing.
     */
    public Context context;

    public AppServiceBattery() {
        super("AppServiceBattery");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Log.i("AppServiceBattery", "I'm awake! I'm awake! (yawn)" + new SimpleDateFormat("h:mm:ss").format(new Date(System.currentTimeMillis())));

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Battery-changed broadcasts are sticky, so registering delivers the latest battery status
        // to batteryReceiver without waiting for the level to change.
        registerReceiver(batteryReceiver, ifilter);
        Util.appendLog("In start \n", "battery.txt");

    }

    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent batteryStatus) {
            int level = batteryStatus.getIntExtra("level", 0);
            context = receiverContext;
            // A broadcast without the level extra yields -1. That is below every possible
            // threshold (the lowest is 10), so the low profile is chosen.
            GlobalData.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            Util.appendLog("\nIn onreceive blevel = " + GlobalData.batteryLevel, "battery.txt");

            prefs = new SharedPrefUtil(receiverContext);

            // threshold maps the stored 0..100 setting onto a 10..50 percent battery level
            int levelcheck = (int) (prefs.getInt("low_battery_value") * 40.0F / 100.0F + 10.0F);
            // With the saver off, no setting is changed; only log lines are written.
            if (prefs.getBoolean("BATTERYSAVER_ON")) {
                Util.appendLog("\nIn battery saver on = " + GlobalData.batteryLevel, "battery.txt");
                // The comparison is strict. With a stored setting of 50 the threshold is
                // 50*40/100+10 = 30, so a level of 29 selects the low profile and a level of 30
                // selects the recover profile.
                if (levelcheck > GlobalData.batteryLevel) {
                    String profile = prefs.getString("low_battery_profile");

                    Util.appendLog("\nIn battery saver on = " + GlobalData.batteryLevel + " smaller levelcheck " + levelcheck, "battery.txt");
                    // A missing low profile falls back to the one stored under "defaultbattery".
                    if (profile == null) {
                        profile = prefs.getStringDefault("defaultbattery");
                    }
                    try {
                        // Parsing comes first, so a malformed profile is neither saved, applied
                        // nor announced; the catch logs it and the broadcast ends.
                        JSONObject json = new JSONObject(profile);
                        // The profile is saved before it is applied, so it is recorded as selected
                        // even if applyProfile stops partway.
                        prefs.saveString("BATTERY_PROFILE_SELECTED", profile);
                        applyProfile(json);
                        // The raw string is passed on because showProfileNotification parses it
                        // again to read the name.
                        showProfileNotification(profile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // At or above the threshold the recover profile is used. It has the same
                    // default fallback and the same parse, save, apply and notify order as the low
                    // branch.
                    String profile = prefs.getString("recover_battery_profile");
                    if (profile == null) {
                        profile = prefs.getStringDefault("defaultbattery");
                    }
                    try {
                        JSONObject json = new JSONObject(profile);
                        prefs.saveString("BATTERY_PROFILE_SELECTED", profile);
                        applyProfile(json);
                        showProfileNotification(profile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Util.appendLog("\nIn battery saver off blevel = " + GlobalData.batteryLevel, "battery.txt");
                // The result only chooses which log line is written.
                if (allParamsOff()) {
                    Util.appendLog("\nIn battery saver off all params off = " + GlobalData.batteryLevel, "battery.txt");
                } else {
                    Util.appendLog("\nIn battery saver off all params not off " + GlobalData.batteryLevel, "battery.txt");
                }
            }

        }
    };

    public static long checkTimeDifference(String startTime, String endTime) {
        long s_time = Long.parseLong(startTime);
        long e_time = Long.parseLong(endTime);
        // If either value is negative, the sentinel 900000000 is returned without comparing.
        if (s_time < 0 || e_time < 0) {
            return 900000000;
        }
        Date date1 = new Date(s_time);
        Date date2 = new Date(e_time);

        // in milliseconds
        long diff = s_time > e_time ? date1.getTime() - date2.getTime() : date2.getTime() - date1.getTime();

        // The difference is taken in whichever order keeps it non-negative, so "1000","4000" and
        // "4000","1000" both return 3000.
        return TimeUnit.SECONDS.toSeconds(diff);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws, so the catch lets onDestroy
        // still reach super.onDestroy.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final boolean allParamsOff() {

        // True only when the bluetooth, brightness, autosync, wifi, gps and vibration checks are
        // all false and the screen-timeout check is true.
        boolean allparameonoff = !CheckingStatus.bluetooth_check(getBaseContext()) && !CheckingStatus.brightness_check(getBaseContext()) && !CheckingStatus.autosunc_check(getBaseContext())
                && !CheckingStatus.wifi_check(getBaseContext()) && !CheckingStatus.gps_check(getBaseContext()) && !CheckingStatus.vibration_check(getBaseContext()) && CheckingStatus.isScreenTimeoutset(getBaseContext());

        if (allparameonoff) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Keys are read in a fixed order, and getBoolean throws on a missing or non-boolean key. When
     * that happens, the settings before that key stay applied, the outer catch skips the rest, and
     * the method returns normally.
     */
    public final void applyProfile(JSONObject jsonObject) {
        try {

            //set wifi
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // True disables wifi and false enables it.
            if (jsonObject.getBoolean("wifi")) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }

            //set bluetooth
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter; the other settings still apply.
            if (bluetoothAdapter != null) {
                // The key is spelled "blootooth", so profile JSON must use that spelling. True
                // disables the adapter and false enables it.
                if (jsonObject.getBoolean("blootooth")) {
                    bluetoothAdapter.disable();
                } else {
                    bluetoothAdapter.enable();
                }
            }

            //set autosync
            if (jsonObject.getBoolean("autosync")) {
                // True turns automatic sync off device-wide and false turns it on.
                ContentResolver.setMasterSyncAutomatically(false);
            } else {
                ContentResolver.setMasterSyncAutomatically(true);
            }

            //set vibration

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Two mode calls run in a row and the second one decides the final mode: silent when
            // the flag is true, vibrate when it is false.
            if (jsonObject.getBoolean("vibration")) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }

            //set brightness
            if (jsonObject.getBoolean("brightness")) {
                // Brightness uses the system 0–255 scale. True only lowers values above 100 down
                // to 100, while false sets 150 whatever the current value.
                int curBrightnessValue = android.provider.Settings.System.getInt(
                        context.getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS);

                if (curBrightnessValue > 100)
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS, 100);
            } else {
                android.provider.Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 150);
            }


            //set screen timeout
            if (jsonObject.getBoolean("timeout")) {
                // False sets the screen-off timeout to 30000 ms, which is 30 seconds.
                CheckingStatus.setScreentimeout(context);
            } else {
                android.provider.Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification only when the profile name differs, ignoring case, from the last name
     * stored under "PROFILESWITCH", and then stores the new name. Repeated alarms that apply the
     * same profile therefore stay silent.
     */
    public final void showProfileNotification(String jsonObjectString) {
        try {

            JSONObject jsonObject = null;
            String name = "";
            try {
                jsonObject = new JSONObject(jsonObjectString);
                // A parse failure leaves name as the empty string, which is then compared with the
                // stored name like any other.
                name = jsonObject.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String profileSwitch=prefs.getString("PROFILESWITCH");
            // A missing stored name counts as empty, so the first non-empty profile name triggers
            // a notification.
            if (profileSwitch==null){
                profileSwitch="";
            }


            if (!profileSwitch.equalsIgnoreCase("" + name)){
                prefs.saveString("PROFILESWITCH",name);
                Context mContext = getBaseContext();
                // A fixed ID of 0 makes each new notification replace the previous one.
                int ProfileNotifyID = 0;
                Intent mainIntent = new Intent(this, BatterySaverActivity.class);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK,
                // which requires it, clears any existing task so BatterySaverActivity starts on
                // its own.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                mainIntent.putExtra("REDIRECTNOTI", true);

                PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
                Notification notification = new Notification.Builder(mContext)
                        .setContentTitle("Battery Profile Changed")
                        .setContentIntent(pIntent)
                        .setContentText("Active Profile: " + name)
                        .setSmallIcon(R.drawable.splash_logo)
                        .build();
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Auto-cancel removes the notification when it is tapped; the defaults add sound,
                // lights and vibration.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notificationManager.notify(ProfileNotifyID,
                        notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the device is on AC or USB power.
     */
    public class PowerUtil {
        public boolean isConnected(Context context) {
            // Passing a null receiver only returns the current sticky battery intent, without
            // registering anything.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // plugged is -1 when the extra is absent, and that case, like any other power source
            // such as wireless, returns false.
            return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        }
    }
}
