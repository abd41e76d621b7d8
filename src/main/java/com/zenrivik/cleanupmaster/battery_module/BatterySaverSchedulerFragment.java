/*
 * Lets the user pick a low-battery profile, a recovery profile and a switch threshold, and turns a
 * battery-saver mode on or off from one button. Turning it on snapshots the current Wi-Fi,
 * Bluetooth, sync, ringer, brightness and timeout state in a background task, stores that
 * snapshot, then applies whichever profile matches the current level. Turning it off writes the
 * snapshot back and cancels the alarm through AlarmForBattery. A sticky battery broadcast receiver
 * keeps the latest level in GlobalData.batteryLevel, which the button and both spinner listeners
 * compare against the threshold derived from the seek bar. The button, spinners and task pass
 * settings and chosen profiles to each other as SharedPrefUtil strings and shared fields.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.services.CheckingStatus;
import com.zenrivik.cleanupmaster.wakefulservices.AlarmForBattery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the literal and concatenated strings passed to setText
 * throughout the class.
 */
@SuppressLint("SetTextI18n")
public class BatterySaverSchedulerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private View fragmentView;
    private Button toggleButton;
    private Context hostContext;
    /**
     * Gate for both spinner listeners. It is false at setup, so selections made by code are
     * ignored; a touch or saveSelectedProfiles sets it, and each handled selection clears it
     * again.
     */
    private boolean spinnerListening = false;
    private TextView lowBatteryLabel;
    private TextView recoverBatteryLabel;
    private SharedPrefUtil prefs;
    /**
     * Snapshot of the device state, filled by StatusCheckTask.doInBackground on a worker thread
     * and read in onPostExecute on the main thread.
     */
    private boolean bluetoothOn, brightnessOn, vibrationOn, autoSyncOn, wifiOn, screenTimeoutSet;
    private TextView switchThresholdText;
    private SeekBar batterySeekBar;
    private Spinner lowProfileSpinner;
    private Spinner recoverProfileSpinner;
    /**
     * battery_level_val mirrors the latest broadcast level; lowPosition and recoverPosition are
     * written only by onNothingSelected.
     */
    private int battery_level_val, lowPosition, recoverPosition;
    private float battery_temperature;
    /**
     * Custom profiles parsed from PROFILEJSON. Spinner position p of 2 or more maps to index p -
     * 2, because positions 0 and 1 are the built-in Default and Battery Saver entries.
     */
    JSONArray profileArray = null;
    float battery_Voltage;
    String battery_Technology;

    IntentFilter batteryFilter;

    /**
     * Must run after the layout is inflated, since every lookup reads fragmentView; it also
     * creates prefs, which every later method uses.
     */
    private void init() {
        hostContext = getActivity();
        prefs = new SharedPrefUtil(getActivity());
        lowBatteryLabel = fragmentView.findViewById(R.id.textview_batterylow);
        recoverBatteryLabel = fragmentView.findViewById(R.id.textview_batteryrecover);
        TextView textview_junk_display = fragmentView.findViewById(R.id.junkdisplay_status);
        switchThresholdText = fragmentView.findViewById(R.id.tvbatterychangedonseek);
        batterySeekBar = fragmentView.findViewById(R.id.seekbarbattery);
        toggleButton = fragmentView.findViewById(R.id.junkclean_btn);
        lowProfileSpinner = fragmentView.findViewById(R.id.spinnerprofilelow);
        recoverProfileSpinner = fragmentView.findViewById(R.id.spinnerprofilerecover);
        batterySeekBar.setOnSeekBarChangeListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.battery_scheduler_fragment, container, false);
        init();

        // The label follows the stored saver flag, not the live device state.
        if (prefs.getBoolean("BATTERYSAVER_ON")) {
            toggleButton.setText("Turn OFF “Battery Saver”");
        } else {
            toggleButton.setText("Turn ON “Battery Saver”");
        }
        // The spinners must be filled before the click handler reads their positions in
        // saveSelectedProfiles.
        setupProfileSpinners();


        // setSelected is what starts a marquee scroll on these labels, if the layout configures
        // one.
        recoverBatteryLabel.setSelected(true);
        lowBatteryLabel.setSelected(true);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last broadcast at once,
        // and GlobalData.batteryLevel is filled before the button can be pressed. The receiver is
        // unregistered in onDestroy.
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        requireActivity().registerReceiver(batteryReceiver, batteryFilter);

        toggleButton.setOnClickListener(view -> {
            try {
                // Clears the first-run flag on the first press; a failure here is only logged and
                // the toggle still runs.
                if (prefs.getBooleanToggle("BATTERYFIRSTTIME")) {
                    prefs.saveBooleanToggle("BATTERYFIRSTTIME", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Turning off: the selected profile is cleared and the flag saved, then the snapshot
            // in old_profile is written back and the scheduled alarm is cancelled.
            if (prefs.getBoolean("BATTERYSAVER_ON")) {
                toggleButton.setText("Turn ON “Battery Saver”");
                prefs.saveString("BATTERY_PROFILE_SELECTED", null);
                prefs.saveBoolean("BATTERYSAVER_ON", false);
                restoreOldSettings();
                AlarmForBattery alarmForBattery = new AlarmForBattery();
                alarmForBattery.cancelAlarm(getActivity());

            } else {
                // The saver flag is set before the async check, and saveSelectedProfiles runs
                // while the check is still in progress. The low or recover profile, by the
                // current level as the spinners choose it, is selected here and applied later in
                // onPostExecute.
                prefs.saveBoolean("BATTERYSAVER_ON", true);
                runStatusCheck();
                saveSelectedProfiles();
                // The stored progress becomes the threshold by the same 10..50 mapping. For
                // example, progress 50 gives 30, so level 25 picks the low profile, and level 30,
                // not strictly below, picks the recover profile.
                int battery_level_val = prefs.getInt("low_battery_value");
                prefs.saveString("BATTERY_PROFILE_SELECTED", prefs.getString((int) (battery_level_val * 40.0f / 100.0f + 10) > GlobalData.batteryLevel
                        ? "low_battery_profile" : "recover_battery_profile"));
                AlarmForBattery alarmForBattery = new AlarmForBattery();
                alarmForBattery.setAlarm(getActivity());
            }
        });
        // Syncs the seek bar and label with the stored threshold; this must follow init, which
        // registers this fragment as the seek-bar listener.
        updateThresholdText();
        return fragmentView;
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
                battery_temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                // EXTRA_VOLTAGE is in millivolts, so 4200 becomes 4.2; a missing extra defaults to
                // 1000, giving 1.0.
                battery_Voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 1000) / 1000f;
                // The level goes both into the field and into the static GlobalData.batteryLevel,
                // which the button and spinner handlers compare against the threshold; it is 0
                // when the extra is absent.
                battery_level_val = GlobalData.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                battery_Technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws if the receiver is not registered or there is no activity; the
            // exception is only logged.
            requireActivity().unregisterReceiver(batteryReceiver);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar progress 0..100 maps to a 10..50% battery threshold
        int battery_level_val = (int) (progress * 40.0f / 100.0f + 10);
        switchThresholdText.setText("Switch profile when battery is less than: " + battery_level_val + "%");
        // The raw progress is stored, not the percentage, and every reader reapplies the mapping.
        // For example, progress 33 gives 13.2 + 10, truncated to 23%.
        prefs.saveInt("low_battery_value", progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Snapshots the device state off the main thread, then stores it and applies the selected
     * profile on the main thread. Results travel through the fragment's shared fields; the return
     * value is always null.
     */
    class StatusCheckTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... strings) {

            // Each check reads hostContext, and the six results stay in fragment fields until
            // onPostExecute.
            bluetoothOn = CheckingStatus.bluetooth_check(hostContext);
            brightnessOn = CheckingStatus.brightness_check(hostContext);
            vibrationOn = CheckingStatus.vibration_check(hostContext);
            autoSyncOn = CheckingStatus.autosunc_check(hostContext);
            wifiOn = CheckingStatus.wifi_check(hostContext);
            screenTimeoutSet = CheckingStatus.isScreenTimeoutset(hostContext);
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is shown on the main thread before the checks run and dismissed in
                // onPostExecute; if creating it fails, dialog stays null.
                dialog = new ProgressDialog(hostContext);
                dialog.setMessage("Checking Status..");
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            JSONObject json = new JSONObject();
            try {
                dialog.dismiss();
                json.put("wifi", wifiOn);
                // These keys, including the spelling blootooth, must match the ones read by
                // restoreOldSettings and applyPowerProfile.
                json.put("blootooth", bluetoothOn);
                json.put("autosync", autoSyncOn);
                json.put("vibration", vibrationOn);
                json.put("brightness", brightnessOn);
                json.put("timeout", screenTimeoutSet);
                // The snapshot must be stored before the profile is applied below, or
                // restoreOldSettings would later bring back the profile's state instead of the
                // user's.
                prefs.saveString("old_profile", json.toString());
                // Settings.System.getInt without a default throws SettingNotFoundException when
                // the value is absent; the outer catch then skips the remaining saves and the
                // profile.
                prefs.saveInt("BRIGHTNESS_BEFORE", Settings.System.getInt(hostContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                AudioManager audioManager = (AudioManager) (hostContext.getSystemService(Context.AUDIO_SERVICE));
                prefs.saveInt("RINGERMODE_BEFORE", audioManager.getRingerMode());
                prefs.saveInt("TIMEOUT_BEFORE", Settings.System.getInt(hostContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

                // The label and flag switch to on only once the snapshot is stored.
                toggleButton.setText("Turn OFF “Battery Saver”");
                prefs.saveBoolean("BATTERYSAVER_ON", true);
                try {
                    // onPostExecute is posted to the main thread, so it runs after the click
                    // handler returns. By then saveSelectedProfiles and the handler have stored
                    // their choice.
                    String profileString = prefs.getString("BATTERY_PROFILE_SELECTED");


                    JSONObject profileObject = null;
                    // The toggle-on path selects the low or recover profile; "defaultbattery"
                    // stands in when none is stored.
                    if (profileString == null) {
                        profileObject = new JSONObject(prefs.getStringDefault("defaultbattery"));
                    } else {
                        profileObject = new JSONObject(profileString);
                    }
                    applyPowerProfile(profileObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            super.onPostExecute(s);
        }
    }

    private void runStatusCheck() {
        // AsyncTask.execute must be called on the main thread, which is where the click handler
        // calls it.
        new StatusCheckTask().execute();
    }

    /**
     * Copies the JSON of the profile chosen in each spinner into low_battery_profile and
     * recover_battery_profile, where the click handler and onPostExecute read them.
     */
    private void saveSelectedProfiles() {
        String profileJsonString = prefs.getString("PROFILEJSON");
        int low_pos = lowProfileSpinner.getSelectedItemPosition();
        int recover_pos = recoverProfileSpinner.getSelectedItemPosition();
        // Setting the flag lets the listeners act on the next selection event, which then
        // recomputes BATTERY_PROFILE_SELECTED.
        spinnerListening = true;

        lowProfileSpinner.setSelection(low_pos);
        recoverProfileSpinner.setSelection(recover_pos);
        // Built-in positions are written even when PROFILEJSON is absent. A custom position with
        // no stored list leaves the previous value in place.
        if (low_pos == 0) {
            prefs.saveString("low_battery_profile", prefs.getStringDefault("defaultbattery"));
        } else if (low_pos == 1) {
            prefs.saveString("low_battery_profile", prefs.getStringSleep("sleepbattery"));
        }
        if (recover_pos == 0) {
            prefs.saveString("recover_battery_profile", prefs.getStringDefault("defaultbattery"));
        } else if (recover_pos == 1) {
            prefs.saveString("recover_battery_profile", prefs.getStringSleep("sleepbattery"));
        }
        // With a stored list, the built-ins are written again and custom positions are looked up
        // at p - 2, so position 4 stores profileArray entry 2. An index past the end throws
        // JSONException, which is logged and leaves that key unchanged.
        if (profileJsonString != null) {
            try {
                profileArray = new JSONArray(profileJsonString);
                if (low_pos == 0) {
                    prefs.saveString("low_battery_profile", prefs.getStringDefault("defaultbattery"));
                } else if (low_pos == 1) {
                    prefs.saveString("low_battery_profile", prefs.getStringSleep("sleepbattery"));
                } else {

                    try {
                        prefs.saveString("low_battery_profile", profileArray.getJSONObject(low_pos - 2).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (recover_pos == 0) {
                    prefs.saveString("recover_battery_profile", prefs.getStringDefault("defaultbattery"));
                } else if (recover_pos == 1) {
                    prefs.saveString("recover_battery_profile", prefs.getStringSleep("sleepbattery"));
                } else {
                    try {
                        prefs.saveString("recover_battery_profile", profileArray.getJSONObject(recover_pos - 2).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes back the snapshot stored by StatusCheckTask in old_profile. If the JSON is missing or
     * unparsable, the first lines throw and the catch skips every setting.
     */
    private void restoreOldSettings() {
        try {
            String saved_liststring = prefs.getString("old_profile");
            JSONObject saved_objects = new JSONObject(saved_liststring);
            WifiManager wifiManager = (WifiManager) hostContext.getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is set to the snapshot's flag directly, the reverse of applyPowerProfile,
            // where true means switch it off.
            wifiManager.setWifiEnabled(saved_objects.getBoolean("wifi"));
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter; the other settings are still restored.
            if (mBluetoothAdapter != null) {
                if (saved_objects.getBoolean("blootooth")) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }
            }
            ContentResolver.setMasterSyncAutomatically(saved_objects.getBoolean("autosync"));

            AudioManager audioManager = (AudioManager) (hostContext.getSystemService(Context.AUDIO_SERVICE));
            // A true vibration flag sets normal mode with the ring volume at 0. Otherwise, the raw
            // ringer mode saved before the profile is restored.
            if (saved_objects.getBoolean("vibration")) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            } else {
                audioManager.setRingerMode(prefs.getInt("RINGERMODE_BEFORE"));
            }
            Log.d("BSOFF", "brightness = " + saved_objects.getBoolean("brightness") + " " + Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            // Brightness and timeout are always written back, as a profile may change either
            // whatever their snapshot flags.
            Settings.System.putInt(
                    getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    prefs.getInt("BRIGHTNESS_BEFORE")
            );
            Log.d("BSOFF", "timeout = " + saved_objects.getBoolean("timeout") + " " + Settings.System.getInt(hostContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
            // The timeout comes back from TIMEOUT_BEFORE through CheckingStatus, regardless of the
            // snapshot's timeout flag.
            CheckingStatus.setScreentimeoutval(hostContext, prefs.getInt("TIMEOUT_BEFORE"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once from onCreateView. setProgress fires onProgressChanged when the value differs,
     * which rewrites the label and saves the same progress back.
     */
    private void updateThresholdText() {
        {
            int battery_level_val = prefs.getInt("low_battery_value");
            // For example, a stored 100 gives 40 + 10 = 50%, and 25 gives 20%.
            int batteryActuallVal = (int) (battery_level_val * 40.0f / 100.0f + 10);
            switchThresholdText.setText("Switch profile when battery is less than : " + batteryActuallVal + "%");
            batterySeekBar.setProgress(battery_level_val);

        }
    }

    /**
     * Builds the list Default, Battery Saver, then one name per custom profile in PROFILEJSON
     * order. Both spinners share one adapter, so a position means the same thing in each.
     */
    private void setupProfileSpinners() {
        String profileJsonString = prefs.getString("PROFILEJSON");
        List<String> textlist = new ArrayList<>();
        textlist.add("Default");
        textlist.add("Battery Saver");
        if (profileJsonString != null) {
            try {
                // A parse failure keeps the two built-in entries plus any names added before the
                // failing entry.
                profileArray = new JSONArray(profileJsonString);


                for (int i = 0; i < profileArray.length(); i++) {
                    textlist.add("" + profileArray.getJSONObject(i).getString("name"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> profileAdapter = new ArrayAdapter<>(getActivity(), R.layout.battery_spinner_item, textlist);
        lowProfileSpinner.setPrompt("Select Profile");
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lowProfileSpinner.setAdapter(profileAdapter);
        recoverProfileSpinner.setAdapter(profileAdapter);
        String selected_low = prefs.getString("low_battery_profile");
        String selected_recover = prefs.getString("recover_battery_profile");
        // Stored profiles are matched back to positions by name, ignoring case. If a name repeats,
        // the last match wins; a name that can't be read leaves that spinner's selection
        // unchanged.
        if (selected_low != null && selected_recover != null) {
            String selected_low_string = null;
            String selected_recover_string = null;
            try {
                selected_low_string = new JSONObject(selected_low).getString("name");
                selected_recover_string = new JSONObject(selected_recover).getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < textlist.size(); i++) {
                if (textlist.get(i).equalsIgnoreCase(selected_low_string)) {
                    lowProfileSpinner.setSelection(i, true);
                }
                if (textlist.get(i).equalsIgnoreCase(selected_recover_string)) {
                    recoverProfileSpinner.setSelection(i, true);
                }

            }
        } else {
            // With no stored pair, low defaults to Battery Saver and recover defaults to Default.
            lowProfileSpinner.setSelection(1, true);
            recoverProfileSpinner.setSelection(0, true);

        }

        lowProfileSpinner.getSelectedItemPosition();
        recoverProfileSpinner.getSelectedItemPosition();
        // A touch marks the next selection as the user's; returning false lets the spinner still
        // handle the touch and open.
        lowProfileSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinnerListening = true;
                return false;
            }
        });
        recoverProfileSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                spinnerListening = true;
                return false;
            }
        });


        lowProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignored unless the gate flag is set and the saver is on, so choices made while
                // the saver is off are not stored.
                if (!spinnerListening) {
                    return;
                } else {
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(hostContext);
                    if (!sharedPrefUtil.getBoolean("BATTERYSAVER_ON")) {
                        return;
                    }

                }
                // Positions 0 and 1 store the built-in profiles; higher positions store the custom
                // entry at position - 2.
                if (position == 0) {
                    prefs.saveString("low_battery_profile", prefs.getStringDefault("defaultbattery"));
                } else if (position == 1) {
                    prefs.saveString("low_battery_profile", prefs.getStringSleep("sleepbattery"));
                } else {

                    try {
                        prefs.saveString("low_battery_profile", profileArray.getJSONObject(position - 2).toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int pref_val = prefs.getInt("low_battery_value");
                int battery_level_val = (int) (pref_val * 40.0f / 100.0f + 10);
                Log.e("AAAAAA11", "" + GlobalData.batteryLevel);
                // Recomputes the active profile from the new choice: a threshold above the current
                // level picks low. For example, a threshold of 30 picks low at level 29 and
                // recover at level 30.
                if (battery_level_val > GlobalData.batteryLevel) {
                    prefs.saveString("BATTERY_PROFILE_SELECTED", prefs.getString("low_battery_profile"));

                } else {
                    prefs.saveString("BATTERY_PROFILE_SELECTED", prefs.getString("recover_battery_profile"));

                }
                // Cleared so later selections made by code are ignored until the next touch.
                spinnerListening = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                lowPosition = adapterView.getSelectedItemPosition();
            }
        });

        recoverProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!spinnerListening) {
                    return;
                } else {
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(hostContext);
                    if (!sharedPrefUtil.getBoolean("BATTERYSAVER_ON")) {
                        return;
                    }

                }

                if (position == 0) {
                    prefs.saveString("recover_battery_profile", prefs.getStringDefault("defaultbattery"));
                } else if (position == 1) {
                    prefs.saveString("recover_battery_profile", prefs.getStringSleep("sleepbattery"));
                } else {

                    try {
                        prefs.saveString("recover_battery_profile", profileArray.getJSONObject(position - 2).toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int pref_val = prefs.getInt("low_battery_value");
                int battery_level_val = (int) (pref_val * 40.0f / 100.0f + 10);
                Log.e("AAAAAA22", "" + GlobalData.batteryLevel);

                if (battery_level_val > GlobalData.batteryLevel) {
                    prefs.saveString("BATTERY_PROFILE_SELECTED", prefs.getString("low_battery_profile"));

                } else {
                    prefs.saveString("BATTERY_PROFILE_SELECTED", prefs.getString("recover_battery_profile"));

                }
                spinnerListening = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                recoverPosition = adapterView.getSelectedItemPosition();
            }
        });
    }

    /**
     * A true flag in a profile means switch that feature off or down: Wi-Fi, Bluetooth and master
     * sync are disabled, the ringer goes silent, brightness is capped and CheckingStatus sets the
     * timeout. False enables them, sets vibrate, brightness 150 and a 30000 ms timeout. One try
     * covers every step, so a missing key or a failing call stops all later settings.
     */
    private void applyPowerProfile(JSONObject profile) {
        try {
            WifiManager wifiManager = (WifiManager) hostContext.getSystemService(Context.WIFI_SERVICE);
            if (profile.getBoolean("wifi")) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter; the other settings still apply.
            if (mBluetoothAdapter != null) {
                if (profile.getBoolean("blootooth")) {
                    mBluetoothAdapter.disable();
                } else {
                    mBluetoothAdapter.enable();
                }
            }
            if (profile.getBoolean("autosync")) {
                ContentResolver.setMasterSyncAutomatically(false);
            } else {
                ContentResolver.setMasterSyncAutomatically(true);

            }
            AudioManager audioManager = (AudioManager) (hostContext.getSystemService(Context.AUDIO_SERVICE));
            if (profile.getBoolean("vibration")) {
                Log.d("VIB", " on " + profile.toString());
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                Log.d("VIB", " off " + profile.toString());

                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            // Brightness true caps brightness above 100 at 100 and leaves a lower one; false sets
            // 150, as AppServiceBattery applies the same profiles.
            if (profile.getBoolean("brightness")) {
                int brightnessVal = Settings.System.getInt(hostContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

                if (brightnessVal > 100) {
                    Settings.System.putInt(
                            hostContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 100
                    );
                }
            } else {
                Settings.System.putInt(
                        hostContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 150
                );
            }
            if (profile.getBoolean("timeout")) {
                CheckingStatus.setScreentimeout(hostContext);

            } else {
                Settings.System.putInt(hostContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only defers to the superclass; battery updates come from the receiver registered in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
