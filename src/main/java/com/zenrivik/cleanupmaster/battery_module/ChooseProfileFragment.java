/*
 * Lists battery profiles as rows of radio buttons and applies the chosen one to the device's
 * Wi-Fi, Bluetooth, master sync, ringer, brightness and screen timeout. The two fixed profiles and
 * the custom ones, held as a JSON array under PROFILEJSON, are read through SharedPrefUtil, and
 * the chosen profile's JSON is saved under BATTERY_PROFILE_SELECTED. onCreateView binds views and
 * registers listeners; each onResume clears userTouched and calls loadProfiles, whose background
 * step parses the custom profiles and whose completion fills the rows, restores the saved choice
 * and wires the fixed radios. A radio checked after a touch applies and saves its profile and
 * finishes the activity, going through a confirm dialog that turns Battery Saver off first when
 * BATTERYSAVER_ON is set. Adding and editing pass data to AddProfileFragment through static
 * GlobalData fields before swapping it into the layout.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.model.BatteryProfileWrapper;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the two fixed profiles' edit icons, which
 * setRadioListeners registers.
 */
public class ChooseProfileFragment extends Fragment implements View.OnClickListener{
    public View rootView;
    public Button addProfileButton;
    public Context context;
    /**
     * Battery level, voltage and technology are written only by batteryReceiver.
     */
    public int batteryLevel;
    public LinearLayout radioContainer;
    public RadioButton defaultRadioButton;
    public RadioButton sleepRadioButton;
    /**
     * Custom profiles in PROFILEJSON order; entry i fills container child i + 2. loadProfiles
     * replaces it with a new list on every load, and a delete does not shrink it, so row indices
     * stay valid until the next load.
     */
    public ArrayList<BatteryProfileWrapper> profileList;
    public String batteryTechnology;
    public IntentFilter batteryIntentFilter;
    public float batteryVoltage;
    /**
     * JSON of the last custom profile chosen by a touch, taken from PROFILEJSON.
     * applyCheckedProfile uses it when neither fixed radio is checked, and the "BS2" dialog path
     * saves it. It is not cleared between loads.
     */
    public JSONObject selectedProfileJson;
    /**
     * Set only by the radios' touch listeners and cleared in onResume. It tells a user's tap apart
     * from a check made in code, for example by restoreSelectedProfile, which must not apply or
     * save a selection or finish the activity.
     */
    public boolean userTouched = false;
    public ProgressDialog progressDialog;
    public ImageView editDefaultImage, editSleepImage;
    /**
     * Only the delayed runnable in onCreateView sets it, to true, and the shown code never clears
     * it, so it stays true across later resumes. It is volatile, but both the write and the reads
     * run on the main thread.
     */
    public volatile boolean ready = false;
    public SharedPrefUtil prefUtil;
    /**
     * onCreateView styles this text with fixed offsets (9 here, 16 for saverProfileLabel), so
     * changing the title wording means changing those offsets too.
     */
    public String defaultProfileLabel = " Default "
            + "\n All Battery Consuming Parameters On"
            + "\n";
    public String saverProfileLabel = " Battery Saver "
            + "\n All Battery Consuming Parameters Off"
            + "\n";

    /**
     * Must run right after rootView is inflated and before any listener or load, because it sets
     * context and prefUtil, which almost every other method uses.
     */
    public final void bindViews() {
        context = getActivity();

        addProfileButton = (Button) rootView.findViewById(R.id.addprofile_btn);
        radioContainer = (LinearLayout) rootView.findViewById(R.id.radiobtncontainer);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.midviewlayout);
        defaultRadioButton = (RadioButton) rootView.findViewById(R.id.bettery_radiobutton_default);
        sleepRadioButton = (RadioButton) rootView.findViewById(R.id.bettery_radiobutton_sleep);
        prefUtil = new SharedPrefUtil(context);
        editDefaultImage = (ImageView) rootView.findViewById(R.id.imageeditdefault);
        editSleepImage = (ImageView) rootView.findViewById(R.id.imageeditsleep);
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once, and later changes update the fields again.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("temperature", 0);
            // The extra is in millivolts, so 4200 gives 4.2f volts. A missing extra falls back to
            // 1000, which gives 1.0f.
            batteryVoltage = intent.getIntExtra("voltage", 1000) / 1000f;
            batteryLevel = intent.getIntExtra("level", 0);
            batteryTechnology = intent.getStringExtra("technology");
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps any items already in this menu from showing next to the ones
        // inflated from menu_profile.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_clears:

                // When Battery Saver is on, clearing also turns it off, so the user confirms
                // first. Cancel leaves both the flag and the saved selection as they were.
                if (prefUtil.getBoolean("BATTERYSAVER_ON")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                            .setTitle("Battery Profile !")
                            .setMessage("This will turn OFF Battery Maximizer and reset battery profile.")
                            .setIcon(R.drawable.setting)

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    prefUtil.saveBoolean("BATTERYSAVER_ON", false);
                                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", null);
                                    // Unchecking calls each radio's listener with false, which
                                    // every listener ignores, so no profile is applied here.
                                    uncheckRadios(radioContainer);
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", null);
                    uncheckRadios(radioContainer);
                }

                return true;
            // The Up button closes the whole activity rather than popping a fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.choose_profile_fragment, container, false);
        bindViews();
        // Counts the visible rows among the first seven container children: the two fixed rows
        // plus up to five custom ones. For example, 2 fixed rows and 5 custom rows give 7, so the
        // limit toast shows instead of the editor. The layout must have at least seven children.
        addProfileButton.setOnClickListener(v -> {
            FragmentTransaction transaction;
            int index = 0;
            for (int i = 0; i < 7; i++) {
                if (radioContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                    index += 1;
                }
            }
            if(index < 7) {
                // An empty type and a null source mark a new profile. The edit paths set "edit"
                // and, for the fixed profiles, a source.
                GlobalData.typeBattery = "";
                GlobalData.fromBattery = null;
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout_addprofile, new AddProfileFragment());
                transaction.commit();
            }else {
                Toast.makeText(getActivity(), "You can add only 5 profiles.", Toast.LENGTH_SHORT).show();
            }
        });
        // The leading newline shifts the label by one, so index 9 is the space after "Default" and
        // index 16 is the newline after "Battery Saver". From there the grey, 0.8-size span covers
        // the description. It ends at the label's length, one short of the full text.
        Spannable spandefbt = new SpannableString("\n" + defaultProfileLabel);
        spandefbt.setSpan(new RelativeSizeSpan(0.8f), 9, defaultProfileLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spandefbt.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 9, defaultProfileLabel.length(), 0);
        defaultRadioButton.setText(spandefbt);

        Spannable spandefsleep = new SpannableString("\n" + saverProfileLabel);
        spandefsleep.setSpan(new RelativeSizeSpan(0.8f), 16, saverProfileLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spandefsleep.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 16, saverProfileLabel.length(), 0);
        sleepRadioButton.setText(spandefsleep);

        // Registered on the activity and unregistered in onDestroy, so the battery fields stay
        // current for the fragment's life.
        batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryReceiver, batteryIntentFilter);

        // custom profile radios ignore check changes until this delay has passed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 1000);

        // Returning false lets the radio still handle the tap and check itself. The flag is
        // therefore already set when onCheckedChanged runs.
        sleepRadioButton.setOnTouchListener((v, event) -> {
            userTouched = true;
            return false;
        });
        defaultRadioButton.setOnTouchListener((v, event) -> {
            userTouched = true;
            return false;
        });

        return rootView;
    }

    /**
     * Screen-off timeouts in milliseconds, from 15 s to 30 min. nextTimeout relies on this
     * ascending order.
     */
    public int[] timeoutOptions = {15000, 30000, 60000, 120000, 240000, 300000, 600000, 1800000};

    /**
     * Called at the end of every load, after restoreSelectedProfile. On the first load, the fixed
     * radio that restore checks has no listener yet; on later loads the listener is replaced, and
     * it ignores the restore because userTouched is false.
     */
    public final void setRadioListeners() {
        defaultRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a check that follows a touch is acted on. The false events from
                // uncheckRadios are ignored.
                if (b && userTouched) {


                    // The radios sit in separate rows of a LinearLayout, not in one RadioGroup, so
                    // single choice is kept by unchecking every radio and re-checking this one.
                    uncheckRadios(radioContainer);

                    compoundButton.setChecked(true);

                    // With Battery Saver on, the "BP" dialog turns it off, then saves and applies
                    // the default profile and finishes. Otherwise the profile is applied, saved
                    // and the activity finished at once.
                    if (prefUtil.getBoolean("BATTERYSAVER_ON")) {
                        if (userTouched) {
                            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);
                            showConfirmDialog("Alert!", "To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?", "BP", icon, null, 0);
                        } else {
                            applyCheckedProfile();
                            if (userTouched) {
                                // The saved value is the default profile's stored JSON string;
                                // restoreSelectedProfile later reads its "name".
                                prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringDefault("defaultbattery"));
                                getActivity().finish();
                            }
                        }
                    } else {
                        applyCheckedProfile();
                        if (userTouched) {
                            prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringDefault("defaultbattery"));
                            getActivity().finish();
                        }
                    }

                }
            }
        });
        // Mirrors the default radio's listener, but uses the "BS" dialog tag and the stored
        // sleepbattery JSON.
        sleepRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b && userTouched) {


                    uncheckRadios(radioContainer);

                    compoundButton.setChecked(true);

                    if (prefUtil.getBoolean("BATTERYSAVER_ON")) {
                        if (userTouched) {
                            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_menu_add);
                            showConfirmDialog("Alert!", "To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?", "BS", icon, null, 0);
                        }else{
                            applyCheckedProfile();
                            if (userTouched) {
                                prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringSleep("sleepbattery"));
                                getActivity().finish();
                            }
                        }
                    } else {
                        applyCheckedProfile();
                        if (userTouched) {
                            prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringSleep("sleepbattery"));
                            getActivity().finish();
                        }
                    }

                }
            }
        });
        editDefaultImage.setOnClickListener(this);
        editSleepImage.setOnClickListener(this);
    }

    /**
     * The fixed radios take priority; when neither is checked, the last custom selection is
     * applied. A stored fixed profile that fails to parse applies nothing. A null
     * selectedProfileJson fails inside applyProfile's try, which also applies nothing.
     */
    public final void applyCheckedProfile() {
        if (defaultRadioButton.isChecked()) {
            String json = prefUtil.getStringDefault("defaultbattery");
            try {
                JSONObject jsonObject = new JSONObject(json);
                applyProfile(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sleepRadioButton.isChecked()) {
            String json = prefUtil.getStringSleep("sleepbattery");
            try {
                JSONObject jsonObject = new JSONObject(json);
                applyProfile(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            applyProfile(selectedProfileJson);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen starts as "not touched", so the rebuild in loadProfiles
        // cannot apply or save a selection or finish the activity.
        userTouched = false;
        context = getActivity();
        // Each resume rebuilds the custom rows from preferences, so profiles added or edited in
        // AddProfileFragment show when this screen returns. loadProfiles needs context for its
        // progress dialog.
        loadProfiles();
        Log.d("RESUMEDD", "choose resumed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the register in onCreateView. Any failure, such as an unregistered
            // receiver, is logged and ignored.
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageeditdefault:
                // Both branches copy a stored fixed profile into a new
                // GlobalData.batteryprofilewrapper, mark it "edit" with its source ("default" or
                // "sleep"), and swap in AddProfileFragment. A missing key throws JSONException
                // before the swap, so nothing opens.
                String jsonEd = prefUtil.getStringDefault("defaultbattery");

                try {
                    JSONObject jsonObject = new JSONObject(jsonEd);
                    GlobalData.batteryprofilewrapper = new BatteryProfileWrapper();
                    GlobalData.batteryprofilewrapper.name = jsonObject.getString("name");
                    GlobalData.batteryprofilewrapper.wifi = jsonObject.getBoolean("wifi");
                    GlobalData.batteryprofilewrapper.vibration = jsonObject.getBoolean("vibration");
                    GlobalData.batteryprofilewrapper.timeout = jsonObject.getBoolean("timeout");
                    GlobalData.batteryprofilewrapper.autosync = jsonObject.getBoolean("autosync");
                    GlobalData.batteryprofilewrapper.brightness = jsonObject.getBoolean("brightness");
                    GlobalData.batteryprofilewrapper.blootooth = jsonObject.getBoolean("blootooth");

                    GlobalData.typeBattery = "edit";
                    GlobalData.fromBattery = "default";
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_layout_addprofile, new AddProfileFragment());
                    transaction.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imageeditsleep:
                String jsonEdsleep = prefUtil.getStringSleep("sleepbattery");

                try {
                    JSONObject jsonObject = new JSONObject(jsonEdsleep);
                    GlobalData.batteryprofilewrapper = new BatteryProfileWrapper();
                    GlobalData.batteryprofilewrapper.name = jsonObject.getString("name");
                    GlobalData.batteryprofilewrapper.wifi = jsonObject.getBoolean("wifi");
                    GlobalData.batteryprofilewrapper.vibration = jsonObject.getBoolean("vibration");
                    GlobalData.batteryprofilewrapper.timeout = jsonObject.getBoolean("timeout");
                    GlobalData.batteryprofilewrapper.autosync = jsonObject.getBoolean("autosync");
                    GlobalData.batteryprofilewrapper.brightness = jsonObject.getBoolean("brightness");
                    GlobalData.batteryprofilewrapper.blootooth = jsonObject.getBoolean("blootooth");

                    GlobalData.typeBattery = "edit";
                    GlobalData.fromBattery = "sleep";
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_layout_addprofile, new AddProfileFragment());
                    transaction.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * A true flag turns its feature off or down, and false turns it on or up: wifi and blootooth
     * disable the radio, autosync stops master sync, vibration picks silent over vibrate, and
     * brightness and timeout lower the setting. All steps share one try, so a missing key or a
     * refused setting stops every step after it.
     */
    public final void applyProfile(JSONObject jsonObject) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (jsonObject.getBoolean("wifi")) {
                wifiManager.setWifiEnabled(false);

            } else {
                wifiManager.setWifiEnabled(true);
            }

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter; the other settings still apply.
            if (bluetoothAdapter != null) {
                if (jsonObject.getBoolean("blootooth")) {
                    bluetoothAdapter.disable();

                } else {
                    bluetoothAdapter.enable();
                }
            }

            if (jsonObject.getBoolean("autosync")) {
                ContentResolver.setMasterSyncAutomatically(false);

            } else {
                ContentResolver.setMasterSyncAutomatically(true);
            }

            AudioManager audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (jsonObject.getBoolean("vibration")) {
                audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                audiomanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audiomanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }

            if (jsonObject.getBoolean("brightness")) {
                int brightvalue = Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                // Only values above 101 are lowered, to 100. For example, 180 becomes 100 and 90
                // is left alone.
                if (brightvalue > 101) {
                    Settings.System.putInt(getActivity().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 100);
                }
            } else {
                int brightvalue = Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                // Raises the value by 20% using integer division, capped at 255. For example, 200
                // gives 240, 220 gives 264 and is capped to 255, and 4 gives 4 because 80 / 100 is
                // 0.
                int afterincrement = brightvalue + (brightvalue * 20) / 100;
                if (afterincrement > 255) {
                    afterincrement = 255;
                }
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, afterincrement);
            }

            if (jsonObject.getBoolean("timeout")) {
                int timeoutSetting = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
                // A timeout of 15000 ms or less is left unchanged.
                if (timeoutSetting > 15000) {
                    CheckingStatus.setScreentimeout(context);
                }

            } else {
                int timeoutSetting = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
                // Lengthens the timeout by one step, e.g. 60000 becomes 120000.
                int nexvalue = nextTimeout(timeoutSetting);
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, nexvalue);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the next longer timeout option; an unlisted value gets the first option above it,
    // and a value above the last option is kept
    public final int nextTimeout(int timeoutSetting) {
        // Example: 45000 is neither equal to nor below 15000 or 30000, so the loop returns 60000
        // at i = 2. A value of 10000 returns 15000 at i = 0.
        for (int i = 0; i < timeoutOptions.length; i++) {
            // Checked before the equality branch so that the last option never reads
            // timeoutOptions[i + 1] past the end of the array.
            if (timeoutSetting == 1800000) {
                return 1800000;
            } else if (timeoutSetting == timeoutOptions[i]) {
                return timeoutOptions[i + 1];
            } else if (timeoutSetting < timeoutOptions[i]) {
                return timeoutOptions[i];
            }
        }
        return timeoutSetting;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The list is filled off the UI thread and read for rows only afterwards.
     */
    public final void loadProfiles() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // A null value means there are no custom profiles. The catch sits outside the
                    // loop, so a bad entry stops parsing but keeps the entries before it.
                    String json = prefUtil.getString("PROFILEJSON");
                    if (json != null) {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BatteryProfileWrapper batteryProfileWrapper = new BatteryProfileWrapper();
                            batteryProfileWrapper.name = jsonObject.getString("name");
                            batteryProfileWrapper.autosync = jsonObject.getBoolean("autosync");
                            batteryProfileWrapper.blootooth = jsonObject.getBoolean("blootooth");
                            batteryProfileWrapper.brightness = jsonObject.getBoolean("brightness");
                            batteryProfileWrapper.timeout = jsonObject.getBoolean("timeout");
                            batteryProfileWrapper.vibration = jsonObject.getBoolean("vibration");
                            batteryProfileWrapper.wifi = jsonObject.getBoolean("wifi");
                            profileList.add(batteryProfileWrapper);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                try {
                    reset();
                    // A new list on each load keeps repeated resumes from appending to the
                    // previous one.
                    profileList = new ArrayList<>();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Please Wait..");
                    progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // Dismissed first so the dialog closes even if filling the rows throws.
                    progressDialog.dismiss();
                    if (profileList != null) {
                        for (int i = 0; i < profileList.size(); i++) {
                            // A final copy of i, captured by the listeners below. It indexes
                            // profileList, which keeps the rows' order after a delete.
                            int finalI = i;

                            // Children 0 and 1 are the fixed rows, so profile i uses child i + 2.
                            // If there are more profiles than rows, the child is null and the
                            // exception ends the loop, but restore and listener setup below still
                            // run.
                            ViewGroup viewGroup = (ViewGroup) radioContainer.getChildAt(i+2);
                            viewGroup.setVisibility(View.VISIBLE);
                            RadioButton radioButton = findRadioButton(viewGroup);

                            // Each custom row is expected to hold its edit button at child 1 and
                            // its delete icon at child 2.
                            ImageView deleteIcon = (ImageView) viewGroup.getChildAt(2);

                            ImageButton imageButton = (ImageButton) viewGroup.getChildAt(1);
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Hands the parsed profile to the editor with a null source,
                                    // which sets a custom edit apart from the fixed ones.
                                    GlobalData.batteryprofilewrapper = profileList.get(finalI);
                                    GlobalData.typeBattery = "edit";
                                    GlobalData.fromBattery = null;
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.main_layout_addprofile, new AddProfileFragment());
                                    transaction.commit();
                                }
                            });

                            radioButton.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    userTouched = true;
                                    return false;
                                }
                            });

                            deleteIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A profile saved as the current choice can't be deleted;
                                        // the names are compared ignoring case.
                                        String json = prefUtil.getString("BATTERY_PROFILE_SELECTED");
                                        String name = null;
                                        if(json != null){
                                            JSONObject jsonObject = new JSONObject(json);
                                            name = jsonObject.getString("name");
                                        }
                                        if(profileList.get(finalI).name.equalsIgnoreCase(name+"")){
                                            Toast.makeText(context, "Can't delete this profile as this profile is selected as your battery profile.", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_menu_delete);
                                            showConfirmDialog("Delete " + profileList.get(finalI).name + "?", "Are you sure you want to delete this profile?", "DP", icon, viewGroup, finalI);
                                        }
                                    }catch(Exception ex){

                                    }
                                }
                            });

                            // The span starts at name length + 2, the first character of the
                            // description. For the name "Work", "\n" is at 0, "Work" at 1 to 4 and
                            // "\n" at 5, so the grey text starts at 6.
                            String profileName = "\n" + profileList.get(i).name + "\n"
                                    + "Settings to optimize battery your way" + "\n";
                            Spannable profileSpan = new SpannableString(profileName);
                            profileSpan.setSpan(new RelativeSizeSpan(0.8f), profileList.get(i).name.length()+2, profileName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            profileSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), profileList.get(i).name.length()+2, profileName.length(), 0);
                            radioButton.setTextColor(Color.BLACK);
                            radioButton.setText(profileSpan);
                            // Unchecked so that a row reused from an earlier load drops its old
                            // state; restoreSelectedProfile checks the right row afterwards.
                            radioButton.setChecked(false);

                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    // Needs both a touch and ready, which turns true one second
                                    // after onCreateView.
                                    if (b && userTouched) {
                                        if (ready) {

                                            uncheckRadios(radioContainer);

                                            compoundButton.setChecked(true);


                                            String json = prefUtil.getString("PROFILEJSON");
                                            if (json != null) {
                                                try {
                                                    JSONArray jsonArray = new JSONArray(json);
                                                    // Takes the row's profile, by name, from a fresh
                                                    // read of PROFILEJSON (a delete shifts the later
                                                    // entries), so applyCheckedProfile and the saved
                                                    // selection use the stored JSON.
                                                    for (int j = 0; j < jsonArray.length(); j++) {
                                                        // There is no break, so if two stored profiles share
                                                        // a name (ignoring case), the later one wins. If
                                                        // none matches, the previous selectedProfileJson
                                                        // stays.
                                                        if (jsonArray.getJSONObject(j).getString("name").equalsIgnoreCase(profileList.get(finalI).name)) {
                                                            selectedProfileJson = jsonArray.getJSONObject(j);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            try {
                                                // With Battery Saver on, the "BS2" dialog turns it
                                                // off, saves and applies selectedProfileJson and
                                                // finishes.
                                                if (prefUtil.getBoolean("BATTERYSAVER_ON")) {
                                                    if (userTouched) {
                                                        Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_menu_delete);
                                                        showConfirmDialog("Alert!", "To set Battery Profile, you have to switch OFF Battery Saver. Do you want to switch OFF Battery Saver?", "BS2", icon, viewGroup, finalI);
                                                    } else {
                                                        applyCheckedProfile();
                                                        if (userTouched) {
                                                            prefUtil.saveString("BATTERY_PROFILE_SELECTED", selectedProfileJson.toString());
                                                            getActivity().finish();
                                                        }
                                                    }
                                                } else {
                                                    applyCheckedProfile();
                                                    if (userTouched) {
                                                        prefUtil.saveString("BATTERY_PROFILE_SELECTED", selectedProfileJson.toString());
                                                        getActivity().finish();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            });
                        }
                        // Rows past the list, left by a profile deleted since the last load, are
                        // hidden, so none shows a stale profile or keeps its old listeners.
                        for (int i = profileList.size() + 2; i < radioContainer.getChildCount(); i++) {
                            radioContainer.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run outside the try, so they still happen when filling the rows failed.
                restoreSelectedProfile();
                setRadioListeners();

                super.onPostExecute(s);
            }
        }.execute();

    }

    /**
     * Returns the first RadioButton among the direct children, or null if there is none. Nested
     * groups are not searched; the radios inside them are unchecked instead.
     */
    public final RadioButton findRadioButton(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                return (RadioButton) view;
            } else if (view instanceof ViewGroup) {
                uncheckRadios((ViewGroup) view);
            }
        }
        return null;
    }

    /**
     * The fixed profiles are matched by their saved name, ignoring case, and any other name is
     * matched against the custom rows' text. It runs while userTouched is false, so the checks it
     * makes apply and save nothing.
     */
    public final void restoreSelectedProfile() {
        try {
            String json = prefUtil.getString("BATTERY_PROFILE_SELECTED");
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                String name = jsonObject.getString("name");
                if (name.equalsIgnoreCase("default")) {
                    uncheckRadios(radioContainer);
                    defaultRadioButton.setChecked(true);
                } else if (name.equalsIgnoreCase("Battery Saver")) {
                    uncheckRadios(radioContainer);
                    sleepRadioButton.setChecked(true);
                } else {
                    selectRadioByName(radioContainer, name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A radio matches when its text starts with a newline, the name and a newline, which is the
     * format loadProfiles gives custom rows. The match is case-sensitive, and every other radio
     * reached is unchecked.
     */
    public final void selectRadioByName(ViewGroup viewGroup, String name) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.getText().toString().startsWith("\n" + name + "\n")) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            } else if (view instanceof ViewGroup) {
                selectRadioByName((ViewGroup) view, name);
            }
        }
    }

    /**
     * Walks the whole view tree. Each setChecked(false) calls that radio's listener with false.
     */
    public final void uncheckRadios(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                radioButton.setChecked(false);
            } else if (view instanceof ViewGroup) {
                uncheckRadios((ViewGroup) view);
            }
        }
    }

    /**
     * The tag picks the OK action. "BP" and "BS" turn Battery Saver off, save the default or sleep
     * JSON, apply it and finish. "BS2" does the same with selectedProfileJson. "DP" deletes the
     * profile at index and hides viewGroup. "BS3" turns the saver off and clears the choice. Only
     * "DP" reads viewGroup and index.
     */
    public final void showConfirmDialog(String dialogHeadTxt, final String dialogInfoTxt, final String tag, Drawable icon, View viewGroup, int index) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        // Back dismisses the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A delete asks YES/NO; every other tag shows OK/CANCEL.
        if (tag.equalsIgnoreCase("DP")) {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("YES");
            ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText("NO");
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("OK");
            ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText("CANCEL");
        }
        ((TextView) dialog.findViewById(R.id.dialog_description)).setText(dialogInfoTxt + "");
        ((TextView) dialog.findViewById(R.id.dialog_title)).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setCompoundDrawablePadding(16);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(dialogHeadTxt + "");

        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag.equalsIgnoreCase("BP")) {
                    prefUtil.saveBoolean("BATTERYSAVER_ON", false);
                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringDefault("defaultbattery"));
                    // applyCheckedProfile applies whichever radio the listener left checked.
                    applyCheckedProfile();
                    dialog.dismiss();
                    getActivity().finish();
                } else if (tag.equalsIgnoreCase("BS")) {
                    prefUtil.saveBoolean("BATTERYSAVER_ON", false);
                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", prefUtil.getStringSleep("sleepbattery"));
                    applyCheckedProfile();
                    dialog.dismiss();
                    getActivity().finish();
                } else if (tag.equalsIgnoreCase("DP")) {
                    // Hides the row at once; the next load rebuilds all rows from the rewritten
                    // PROFILEJSON.
                    viewGroup.setVisibility(View.GONE);
                    try {
                        String json = prefUtil.getString("PROFILEJSON");
                        JSONArray jsonArray = new JSONArray(json);
                        JSONArray keptProfiles = new JSONArray();
                        // Keeps every stored profile whose name differs, ignoring case, so all
                        // entries sharing the deleted name are removed together.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String storedName = jsonArray.getJSONObject(i).getString("name");
                            if (storedName.equalsIgnoreCase(profileList.get(index).name + "")) {
                                Log.d("DELETED", profileList.get(index).name + "");
                            } else {
                                keptProfiles.put(jsonArray.getJSONObject(i));
                            }
                        }
                        Log.d("PROFFF " + keptProfiles.length(), keptProfiles.toString() + " ");
                        prefUtil.saveString("PROFILEJSON", keptProfiles.toString());
                        Toast.makeText(context, "Profile deleted.", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dialog.dismiss();
                } else if (tag.equalsIgnoreCase("BS2")) {
                    prefUtil.saveBoolean("BATTERYSAVER_ON", false);
                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", selectedProfileJson.toString());
                    applyCheckedProfile();
                    dialog.dismiss();
                    getActivity().finish();
                } else if (tag.equalsIgnoreCase("BS3")) {
                    prefUtil.saveBoolean("BATTERYSAVER_ON", false);
                    prefUtil.saveString("BATTERY_PROFILE_SELECTED", null);
                    uncheckRadios(radioContainer);
                    dialog.dismiss();
                }
            }
        });
        // Cancel only closes the dialog. No preference changes, and the radio the listener checked
        // stays checked.
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tag.equalsIgnoreCase("DP");
            }
        });
        dialog.show();
    }

    public final void reset() {
    }

}
