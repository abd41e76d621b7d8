/*
 * Shows six switches for Bluetooth, screen brightness, screen timeout, auto-sync, vibration and
 * location, and changes the matching system setting when one is toggled. A BatteryStatusTask runs
 * from onCreateView and again from every onResume. It reads each setting through CheckingStatus on
 * a worker thread, then on the main thread sets every switch with its listener detached and
 * attaches fresh listeners. Each listener except the location one applies its change at once when
 * the saver flag is off and no battery profile is stored, and otherwise asks first through
 * showConfirmDialog. Every apply method clears the stored profile and the saver flag, and a
 * BroadcastReceiver keeps the latest battery readings in fields.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

/**
 * State lives in public fields shared by the task, the switch listeners and the dialog handlers.
 * The listener fields keep the exact instances that were attached, so a cancel handler can put
 * back the same listener after it reverts a switch.
 */
public class CustomBatteryFragment extends Fragment {
    public CompoundButton.OnCheckedChangeListener timeoutListener;
    public CompoundButton.OnCheckedChangeListener autoSyncListener;
    public CompoundButton.OnCheckedChangeListener vibrationListener;
    public CompoundButton.OnCheckedChangeListener brightnessListener;
    public CompoundButton.OnCheckedChangeListener bluetoothListener;
    public Dialog alertDialog;
    public Context appContext;
    /**
     * Filled only by batteryReceiver: volts, and degrees Celsius.
     */
    public float voltage;
    public float temperature;
    /**
     * Preferences file and key of the stored battery profile. The apply methods remove this key
     * straight from that file with commit(), which writes before it returns.
     */
    private static final String PREFNAME = "default_sp";
    private static final String BP = "BATTERY_PROFILE_SELECTED";
    public IntentFilter batteryFilter;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread
     * to set the switches.
     */
    public boolean bluetoothOn = false;
    public boolean autoSyncOn = false;
    public boolean brightnessOn = false;
    public boolean internetOn;
    public boolean timeoutSet = false;
    public boolean gpsOn = false;
    public boolean vibrationOn = false;
    /**
     * 0 lets the next change of the location switch open the location settings screen, and 1
     * blocks that until the switch is touched again.
     */
    public int locationPromptState = 0;
    public SharedPrefUtil prefs;
    public String batteryTechnology;
    public int batteryLevel;
    /**
     * Screen-off timeout in milliseconds, read in onPostExecute with -1 when it cannot be read.
     * applyTimeout steps up from this value, so it reflects the setting at the last task run, not
     * any change made since.
     */
    public int screenTimeout;
    /**
     * Screen-off durations in milliseconds, from 15 seconds up to 30 minutes. nextTimeoutValue
     * scans them in order, so they must stay ascending.
     */
    public int[] timeoutValues = {
            15000,
            30000,
            60000,
            120000,
            240000,
            300000,
            600000,
            1800000
    };
    public AudioManager audioManager;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Registered for the sticky battery broadcast, so it fires once on registration with the last
     * known values and again on each battery change.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is in tenths of a degree, so 312 becomes 31.2. A missing extra gives 0.
            temperature = intent.getIntExtra("temperature", 0) / 10.0f;
            // Millivolts to volts, so 4200 becomes 4.2. A missing extra falls back to 1000, which
            // gives 1.0.
            voltage = intent.getIntExtra("voltage", 1000) / 1000.0f;
            batteryLevel = intent.getIntExtra("level", 0);
            batteryTechnology = intent.getStringExtra("technology");

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the home (up) item is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Must be inflated before initViews, which looks up the switches inside rootView.
        rootView = inflater.inflate(R.layout.custom_battery_fragment, container, false);
        initViews();
        batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Registered against the activity, and unregistered in onDestroy.
        requireActivity().registerReceiver(batteryReceiver, batteryFilter);
        // This run is followed by another from onResume when the fragment first appears, and each
        // run detaches the listeners of the one before.
        new BatteryStatusTask().execute();

        return rootView;
    }

    /**
     * Refreshes the switches from the live system state. The status reads run off the main thread,
     * and all view work is done in onPreExecute and onPostExecute on the main thread.
     */
    public class BatteryStatusTask extends AsyncTask<String,String,String> {
        public ProgressDialog progressDialog;

        public BatteryStatusTask() {
        }

        @Override
        public void onPreExecute() {
            try {
                // Uses appContext, which initViews sets before the first run. A failure to show is
                // only logged, and the later dismiss is guarded in the same way.
                progressDialog = new ProgressDialog(getAppContext());
                progressDialog.setMessage("Checking Status..");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }


        @Override
        public String doInBackground(String... strings) {
            // Each CheckingStatus result lands in a shared field, which onPostExecute reads once
            // this method returns.
            bluetoothOn = CheckingStatus.bluetooth_check(getAppContext());
            brightnessOn = CheckingStatus.brightness_check(getAppContext());
            vibrationOn = CheckingStatus.vibration_check(getAppContext());
            autoSyncOn = CheckingStatus.autosunc_check(getAppContext());
            internetOn = CheckingStatus.internet_check(getAppContext());
            gpsOn = CheckingStatus.gps_check(getAppContext());
            // Stored as is, and the timeout switch shows the opposite of this flag.
            timeoutSet = CheckingStatus.isScreenTimeoutset(getAppContext());

            // Registers the battery receiver once more, with a fresh filter.
            batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            requireActivity().registerReceiver(batteryReceiver, batteryFilter);
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                // If the dialog was never created, the resulting exception is caught here and only
                // logged.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Switches are set here before their listeners are reattached below. Listeners from an
            // earlier run (onCreateView, then each onResume) are detached first, so this sync
            // changes no settings.
            getBluetoothSwitch().setOnCheckedChangeListener(null);
            getBrightnessSwitch().setOnCheckedChangeListener(null);
            getAutoSyncSwitch().setOnCheckedChangeListener(null);
            getVibrationSwitch().setOnCheckedChangeListener(null);
            getGpsSwitch().setOnCheckedChangeListener(null);
            getTimeoutSwitch().setOnCheckedChangeListener(null);
            // The switches mirror their flags one to one, and none of them has a listener at this
            // point.
            if (bluetoothOn) {
                getBluetoothSwitch().setChecked(true);
            } else {
                getBluetoothSwitch().setChecked(false);
            }

            if (brightnessOn) {
                getBrightnessSwitch().setChecked(true);
            } else {
                getBrightnessSwitch().setChecked(false);
            }

            if (autoSyncOn) {
                getAutoSyncSwitch().setChecked(true);
            } else {
                getAutoSyncSwitch().setChecked(false);
            }

            if (vibrationOn) {
                getVibrationSwitch().setChecked(true);
            } else {
                getVibrationSwitch().setChecked(false);
            }

            if (gpsOn) {
                getGpsSwitch().setChecked(true);
            } else {
                getGpsSwitch().setChecked(false);
            }

            // Inverted on purpose: the timeout switch is checked when timeoutSet is false.
            if (timeoutSet) {
                getTimeoutSwitch().setChecked(false);
            } else {
                getTimeoutSwitch().setChecked(true);
            }
            // Attached only after setChecked above, so the sync does not open the settings screen.
            // This listener never changes the setting itself; it only opens the system location
            // page.
            getGpsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the first change after a touch opens the page. The flag then blocks
                    // repeats until the touch listener below resets it.
                    if (getLocationPromptState() == 0) {
                        setLocationPromptState(1);
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        getAppContext().startActivity(intent);
                    }
                }
            });
            // Resets the prompt flag on every touch event. Returning false leaves the touch
            // unconsumed, so the switch still toggles as usual.
            getGpsSwitch().setOnTouchListener((v, event) -> {
                setLocationPromptState(0);
                return false;
            });
            // The brightness listener asks first when the saver flag is on or a profile is stored,
            // and otherwise changes brightness at once. Its dialog handlers are the named Accept
            // and Reject classes, where the other switches use anonymous ones.
            setBrightnessListener((buttonView, isChecked) -> {
                // The saver flag is checked first. A stored profile makes the listener ask even
                // when the saver is off.
                if (getPrefs().getBoolean("BATTERYSAVER_ON")) {

                    Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                    showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                            null, 0, (new AcceptSettingChangeListener(buttonView, isChecked)),
                            new RejectSettingChangeListener(buttonView, isChecked));
                } else {
                    if (getPrefs().getString("BATTERY_PROFILE_SELECTED") == null) {
                        toggleBrightness(isChecked);
                    } else {
                        Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                null, 0, (new AcceptSettingChangeListener(buttonView, isChecked)),
                                new RejectSettingChangeListener(buttonView, isChecked));
                    }
                }
            });
            // The switch gets the same instance that was saved in the field, which
            // RejectSettingChangeListener later reattaches.
            getBrightnessSwitch().setOnCheckedChangeListener(getBrightnessListener());
            // Read here on the main thread so that applyTimeout has a base value, with -1 if the
            // setting is missing.
            screenTimeout = Settings.System.getInt(getAppContext().getContentResolver(), "screen_off_timeout", -1);
            // Same decision as brightness. Neither saver nor profile means an immediate toggle,
            // and either one means a confirm dialog whose OK applies the change and whose Cancel
            // reverts the switch.
            setBluetoothListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!getPrefs().getBoolean("BATTERYSAVER_ON")) {
                        if (getPrefs().getString("BATTERY_PROFILE_SELECTED") == null) {
                            toggleBluetooth(isChecked);
                        } else {
                            Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                            showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                    null, 0, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dismissed before applying, so the dialog closes even
                                            // if the apply step throws.
                                            getAlertDialog().dismiss();
                                            toggleBluetooth(isChecked);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            // Detached first so that reverting the switch does not
                                            // fire this listener again and open a second dialog.
                                            getBluetoothSwitch().setOnCheckedChangeListener(null);
                                            // Puts the switch back where it was before the user
                                            // toggled it. isChecked is the value captured when the
                                            // listener fired.
                                            getBluetoothSwitch().setChecked(!isChecked);
                                            getBluetoothSwitch().setOnCheckedChangeListener(getBluetoothListener());
                                        }
                                    });
                        }
                    } else {
                        Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                null, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        toggleBluetooth(isChecked);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        getBluetoothSwitch().setOnCheckedChangeListener(null);
                                        getBluetoothSwitch().setChecked(!isChecked);
                                        getBluetoothSwitch().setOnCheckedChangeListener(getBluetoothListener());

                                    }
                                });
                    }
                }
            });
            // Reattached from the field, the same instance the cancel handlers reattach.
            getBluetoothSwitch().setOnCheckedChangeListener(getBluetoothListener());

            // Same confirm-or-apply pattern for the screen timeout. Checking the switch steps the
            // timeout up one entry, and unchecking it hands off to CheckingStatus.
            setTimeoutListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!getPrefs().getBoolean("BATTERYSAVER_ON")) {
                        if (getPrefs().getString("BATTERY_PROFILE_SELECTED") == null) {
                            toggleTimeout(isChecked);
                        } else {
                            Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                            showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                    null, 0, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            toggleTimeout(isChecked);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            getTimeoutSwitch().setOnCheckedChangeListener(null);
                                            getTimeoutSwitch().setChecked(!isChecked);
                                            getTimeoutSwitch().setOnCheckedChangeListener(getTimeoutListener());
                                        }
                                    });
                        }

                    } else {
                        Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                null, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        toggleTimeout(isChecked);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        getTimeoutSwitch().setOnCheckedChangeListener(null);
                                        getTimeoutSwitch().setChecked(!isChecked);
                                        getTimeoutSwitch().setOnCheckedChangeListener(getTimeoutListener());
                                    }
                                });
                    }
                }
            });
            // Attached after the switch was set above, so the initial sync does not change the
            // timeout.
            getTimeoutSwitch().setOnCheckedChangeListener(getTimeoutListener());

            // Same pattern for the global auto-sync flag, with a different message passed to the
            // dialog.
            setAutoSyncListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!getPrefs().getBoolean("BATTERYSAVER_ON")) {
                        if (getPrefs().getString("BATTERY_PROFILE_SELECTED") == null) {
                            toggleAutoSync(isChecked);
                        } else {
                            Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                            showConfirmDialog("Alert", "Modifying this setting will turn off battery saver and will reset current battery profile. Do you want to continue.", "BP", dr,
                                    null, 0, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            toggleAutoSync(isChecked);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            getAutoSyncSwitch().setOnCheckedChangeListener(null);
                                            getAutoSyncSwitch().setChecked(!isChecked);
                                            getAutoSyncSwitch().setOnCheckedChangeListener(getAutoSyncListener());
                                        }
                                    });
                        }

                    } else {
                        Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                        showConfirmDialog("Alert", "Modifying this setting will turn off battery saver and will reset current battery profile. Do you want to continue.", "BP", dr,
                                null, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        toggleAutoSync(isChecked);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        getAutoSyncSwitch().setOnCheckedChangeListener(null);
                                        getAutoSyncSwitch().setChecked(!isChecked);
                                        getAutoSyncSwitch().setOnCheckedChangeListener(getAutoSyncListener());
                                    }
                                });
                    }
                }
            });
            // Attached only after syncing the switch, like the others.
            getAutoSyncSwitch().setOnCheckedChangeListener(getAutoSyncListener());

            // Same pattern for the ringer mode: checked means vibrate and unchecked means normal.
            setVibrationListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!getPrefs().getBoolean("BATTERYSAVER_ON")) {
                        if (getPrefs().getString("BATTERY_PROFILE_SELECTED") == null) {
                            toggleVibration(isChecked);
                        } else {
                            Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                            showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                    null, 0, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            toggleVibration(isChecked);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getAlertDialog().dismiss();
                                            getVibrationSwitch().setOnCheckedChangeListener(null);
                                            getVibrationSwitch().setChecked(!isChecked);
                                            getVibrationSwitch().setOnCheckedChangeListener(getVibrationListener());
                                        }
                                    });
                        }

                    } else {
                        Drawable dr = (getAppContext().getResources().getDrawable(android.R.drawable.ic_menu_add));
                        showConfirmDialog("Alert", "To set profile you have to off battery saver. Do you want to off battery saver.", "BP", dr,
                                null, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        toggleVibration(isChecked);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getAlertDialog().dismiss();
                                        getVibrationSwitch().setOnCheckedChangeListener(null);
                                        getVibrationSwitch().setChecked(!isChecked);
                                        getVibrationSwitch().setOnCheckedChangeListener(getVibrationListener());
                                    }
                                });
                    }
                }
            });
            // Last listener to be attached, so every switch is live once this method ends.
            getVibrationSwitch().setOnCheckedChangeListener(getVibrationListener());


            super.onPostExecute(s);
        }

    }

    /**
     * Must run after rootView is inflated and before any BatteryStatusTask reaches onPostExecute,
     * which dereferences these switches.
     */
    public final void initViews() {
        // Stored as the context for dialogs, resources and system settings. onResume refreshes it.
        appContext = getActivity();
        prefs = new SharedPrefUtil(getActivity());

        bluetoothSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_bluetooth);
        timeoutSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_timeout);
        autoSyncSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_autosync);
        vibrationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_vibration);
        brightnessSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_brightness);
        gpsSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_gps);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled, and it acts as a back press. Other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                requireActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SwitchCompat bluetoothSwitch;
    public SwitchCompat timeoutSwitch;
    public SwitchCompat autoSyncSwitch;
    public SwitchCompat vibrationSwitch;
    public SwitchCompat brightnessSwitch;
    public SwitchCompat gpsSwitch;

    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        new BatteryStatusTask().execute();

        // The current brightness, or -1 if it cannot be read, becomes the base that
        // applyBrightness scales from until the next resume.
        int brightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        // Saved on each resume, so several brightness toggles in a row all scale from this same
        // stored value, not from one another's results.
        prefs.saveInt("bright", brightness);


        // Refreshed on each resume so that later dialogs and settings calls use the current
        // activity.
        appContext = getActivity();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so failures are caught
            // and only logged.
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns its argument, as do the listener setters below. The listener setters store the
     * instance so that cancel handlers can reattach it later.
     */
    private int setLocationPromptState(int locationPromptState) {
        this.locationPromptState = locationPromptState;
        return locationPromptState;
    }

    CompoundButton.OnCheckedChangeListener setBluetoothListener(CompoundButton.OnCheckedChangeListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
        return bluetoothListener;
    }

    CompoundButton.OnCheckedChangeListener setTimeoutListener(CompoundButton.OnCheckedChangeListener timeoutListener) {
        this.timeoutListener = timeoutListener;
        return timeoutListener;
    }

    CompoundButton.OnCheckedChangeListener setAutoSyncListener(CompoundButton.OnCheckedChangeListener autoSyncListener) {
        this.autoSyncListener = autoSyncListener;
        return autoSyncListener;
    }

    CompoundButton.OnCheckedChangeListener setVibrationListener(CompoundButton.OnCheckedChangeListener vibrationListener) {
        this.vibrationListener = vibrationListener;
        return vibrationListener;
    }

    CompoundButton.OnCheckedChangeListener setBrightnessListener(CompoundButton.OnCheckedChangeListener brightnessListener) {
        this.brightnessListener = brightnessListener;
        return brightnessListener;
    }

    /**
     * OK handler for the brightness dialog. It clears the profile and saver flag, then applies the
     * toggle the user asked for.
     */
    class AcceptSettingChangeListener implements View.OnClickListener {
        CompoundButton buttonView;
        boolean isChecked;

        public AcceptSettingChangeListener(CompoundButton buttonView, boolean isChecked) {
            this.buttonView = buttonView;
            this.isChecked = isChecked;
        }

        @Override
        public void onClick(View v) {
            getAlertDialog().dismiss();
            // Duplicates the clearing that applyBrightness also does. Both write before the
            // brightness changes.
            getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
            getPrefs().saveBoolean("BATTERYSAVER_ON", false);
            toggleBrightness(isChecked);
        }
    }

    /**
     * Cancel handler for the brightness dialog. It reattaches the brightness listener, which
     * matches its only use on the brightness switch.
     */
    class RejectSettingChangeListener implements View.OnClickListener {
        CompoundButton buttonView;
        boolean isChecked;

        public RejectSettingChangeListener(CompoundButton buttonView, boolean isChecked) {
            this.buttonView = buttonView;
            this.isChecked = isChecked;
        }

        @Override
        public void onClick(View v) {
            // The View argument is never read, which lets showConfirmDialog call this with null
            // when Back is pressed.
            getAlertDialog().dismiss();
            // Detach, revert and reattach, so the revert does not fire the listener again and
            // reopen the dialog.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(getBrightnessListener());
        }
    }

    /**
     * The toggle methods each delegate to their apply method.
     */
    private void toggleBrightness(boolean isChecked) {
        applyBrightness(isChecked);

    }

    private void toggleBluetooth(boolean isChecked) {
        applyBluetooth(isChecked);
    }

    private void toggleTimeout(boolean isChecked) {
        applyTimeout(isChecked);
    }

    private void toggleAutoSync(boolean isChecked) {
        applyAutoSync(isChecked);
    }

    private void toggleVibration(boolean isChecked) {
        applyVibration(isChecked);
    }

    /**
     * Clears the profile and saver flag, then scales the stored "bright" value by 20% up or down
     * with integer arithmetic.
     */
    public final void applyBrightness(boolean isChecked) {
        getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
        this.getPrefs().saveBoolean("BATTERYSAVER_ON", false);
        if (isChecked) {
            // Example: bright 100 gives 100 + 20 = 120, and 220 gives 220 + 44 = 264, which is
            // clamped to 255.
            int currentBrightness = (getPrefs().getInt("bright") + (getPrefs().getInt("bright") * 20 / 100));
            if (currentBrightness >= 255)
                currentBrightness = 255;
            // Anything under 50 is raised to 60. For example, 40 gives 48, which becomes 60, and
            // an unreadable -1 gives -1, which also becomes 60.
            if (currentBrightness < 50)
                currentBrightness = 60;

            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness);

        } else {

            // Example: 100 gives 100 - 20 = 80. This branch has no clamp, and -1 stays -1 because
            // -20 / 100 truncates to 0.
            int currentBrightness = (getPrefs().getInt("bright")) - (getPrefs().getInt("bright") * 20 / 100);
            Settings.System.putInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
        }
    }

    /**
     * Clears the profile and saver flag before switching the adapter. enable() and disable()
     * return at once, and the radio changes state later.
     */
    public final void applyBluetooth(boolean isChecked) {
        getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
        getPrefs().saveBoolean("BATTERYSAVER_ON", false);
        // A device without Bluetooth has no adapter, and there is nothing to switch.
        if (isChecked) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) bluetoothAdapter.enable();

        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) bluetoothAdapter.disable();
        }
    }

    /**
     * Clears the profile and saver flag. A checked switch steps the timeout one entry up from
     * screenTimeout, and an unchecked one hands off to CheckingStatus.
     */
    public final void applyTimeout(boolean isChecked) {
        getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
        getPrefs().saveBoolean("BATTERYSAVER_ON", false);
        if (isChecked) {

            // An unlisted value steps to the next listed one above it; the -1 fallback gives 15000.
            int nextTimeout = nextTimeoutValue(screenTimeout);
            // Example: a screenTimeout of 30000 writes 60000.
            Settings.System.putInt(getAppContext().getContentResolver(), "screen_off_timeout", nextTimeout);
        } else {
            CheckingStatus.setScreentimeout(getAppContext());
        }
    }

    /**
     * Clears the profile and saver flag. setMasterSyncAutomatically turns the system-wide sync
     * flag on or off for all accounts.
     */
    public final void applyAutoSync(boolean isChecked) {
        getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
        getPrefs().saveBoolean("BATTERYSAVER_ON", false);
        if (isChecked) {
            ContentResolver.setMasterSyncAutomatically(true);
        } else {
            ContentResolver.setMasterSyncAutomatically(false);
        }
    }

    /**
     * Clears the profile and saver flag, then switches the ringer between vibrate and normal.
     */
    public final void applyVibration(boolean isChecked) {
        getAppContext().getSharedPreferences(PREFNAME, Context.MODE_PRIVATE).edit().remove(BP).commit();
        this.getPrefs().saveBoolean("BATTERYSAVER_ON", false);
        if (isChecked) {
            audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }


    }

    // Returns the next longer timeout from the list; an unlisted one gets the first listed value
    // above it, and one above the last entry is kept
    public final int nextTimeoutValue(int timeout) {
        // The scan depends on timeoutValues being ascending, so the first entry equal to or above
        // the input decides the result. For example, 300000 gives 600000.
        for (int i = 0; i < timeoutValues.length; i++) {
            // Checked before indexing, so i + 1 never passes the end. The last entry, 1800000,
            // maps to itself. For example, 30000 gives 60000, and 45000 gives 60000.
            if (timeout == 1800000) {
                return 1800000;
            } else if (timeout == timeoutValues[i]) {
                return timeoutValues[i + 1];
            } else if (timeout < timeoutValues[i]) {
                return timeoutValues[i];
            }
        }
        return timeout;
    }

    /**
     * Builds and shows a two-button dialog. Its reference goes in alertDialog, so the handlers can
     * dismiss it through getAlertDialog(). Each call replaces that reference, so only the latest
     * dialog can be reached that way.
     */
    public final void showConfirmDialog(String title, String message, String calledFrom, Drawable drawable, View view,
                                   int selectedPosition, View.OnClickListener okButtonClickListener,
                                   View.OnClickListener cancelButtonClickListener) {
        alertDialog = new Dialog(getAppContext());
        alertDialog.getWindow().getAttributes();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain dialog_ok, dialog_cancel, dialog_description and dialog_title,
        // which the lines below look up and cast to TextView.
        alertDialog.setContentView(R.layout.dialog_success);
        // Back runs the cancel button's listener, which puts the switch back. A tap outside does
        // nothing.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> cancelButtonClickListener.onClick(null));
        ((TextView) alertDialog.findViewById(R.id.dialog_ok)).setText("OK");
        ((TextView) alertDialog.findViewById(R.id.dialog_cancel)).setText("CANCEL");
        ((TextView) alertDialog.findViewById(R.id.dialog_description)).
                setText("Modifying this setting will turn off battery saver and will reset current battery profile.");
        ((TextView) alertDialog.findViewById(R.id.dialog_title)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        ((TextView) alertDialog.findViewById(R.id.dialog_title)).setCompoundDrawablePadding(16);
        ((TextView) alertDialog.findViewById(R.id.dialog_title)).setText("" + title);
        // OK and Cancel get the caller's handlers directly. Each of those handlers dismisses the
        // dialog itself.
        alertDialog.findViewById(R.id.dialog_ok).setOnClickListener(okButtonClickListener);
        alertDialog.findViewById(R.id.dialog_cancel).setOnClickListener(cancelButtonClickListener);
        // Returns right after showing. The user's choice arrives later through the click or cancel
        // listeners.
        alertDialog.show();
    }

    private SwitchCompat getBrightnessSwitch() {
        return brightnessSwitch;
    }

    private SwitchCompat getVibrationSwitch() {
        return vibrationSwitch;
    }

    private SwitchCompat getAutoSyncSwitch() {
        return autoSyncSwitch;
    }

    private SwitchCompat getBluetoothSwitch() {
        return bluetoothSwitch;
    }

    private SwitchCompat getTimeoutSwitch() {
        return timeoutSwitch;
    }

    private SwitchCompat getGpsSwitch() {
        return gpsSwitch;
    }

    /**
     * Holds whatever activity initViews or onResume last stored.
     */
    private Context getAppContext() {
        return appContext;
    }

    private Dialog getAlertDialog() {
        return alertDialog;
    }

    private CompoundButton.OnCheckedChangeListener getBrightnessListener() {
        return brightnessListener;
    }

    private CompoundButton.OnCheckedChangeListener getBluetoothListener() {
        return bluetoothListener;
    }

    private CompoundButton.OnCheckedChangeListener getTimeoutListener() {
        return timeoutListener;
    }

    private CompoundButton.OnCheckedChangeListener getAutoSyncListener() {
        return autoSyncListener;
    }

    private CompoundButton.OnCheckedChangeListener getVibrationListener() {
        return vibrationListener;
    }

    private SharedPrefUtil getPrefs() {
        return prefs;
    }

    private int getLocationPromptState() {
        return locationPromptState;
    }

}
