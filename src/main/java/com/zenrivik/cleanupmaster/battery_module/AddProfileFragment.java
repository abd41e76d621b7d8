/*
 * Shows a form for creating or editing a battery profile of five on/off settings and saves it as
 * JSON in shared preferences. Custom profiles live in one JSON array string under PROFILEJSON,
 * while saveBatteryProfile writes a single profile under defaultbattery or sleepbattery. The mode
 * comes from static state set before the fragment opens. GlobalData.typeBattery equal to edit
 * means edit mode, GlobalData.batteryprofilewrapper supplies the values, and a non-null
 * GlobalData.fromBattery selects the single-profile keys. Saving requires an active subscription,
 * and after a save the fragment replaces itself with ChooseProfileFragment.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.billing.BillingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProfileFragment extends Fragment {
    public View rootView;
    public EditText profileNameEdit;
    public Button addProfileButton;
    /**
     * Checkbox values map to the stored keys autosync, blootooth, brightness, timeout (from
     * chbx_services) and vibration.
     */
    public CheckBox chbx_autosync, chbx_bluetooth, chbx_brightness, chbx_services, chbx_vibration;
    public String profileName;
    public SharedPrefUtil prefUtil;
    /**
     * Name the profile had when edit mode began; it is used to find its entry in PROFILEJSON and
     * to exempt it from the duplicate check.
     */
    public String originalProfileName;
    /**
     * Copied from GlobalData.fromBattery; non-null means an edited profile is saved under
     * defaultbattery or sleepbattery rather than in PROFILEJSON.
     */
    public String sourceType;

    public LinearLayout layoutproperties;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getApplicationContext();


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.add_profile_fragment, container, false);

        // Must run before the steps below, since it sets the view fields and prefUtil that they
        // read.
        bindViews();
        sourceType = GlobalData.fromBattery;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutproperties.getLayoutParams();
            // Sets the settings area to 62 percent of the screen height; for example, 2000 pixels
            // gives (2000 * 62) / 100 = 1240. It reads BaseActivity.displaymetrics, which must
            // already be filled.
            param.height = ((BaseActivity.displaymetrics.heightPixels * 62) / 100);
            layoutproperties.setLayoutParams(param);
        }

        if (GlobalData.typeBattery != null) {
            if (GlobalData.typeBattery.equalsIgnoreCase("edit")) {
                addProfileButton.setText("EDIT PROFILE");


                // Fills the form from GlobalData.batteryprofilewrapper and, when sourceType is
                // set, locks it.
                loadProfileForEdit();
            }
        }

        profileNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-subscribers are sent to the subscription screen instead of saving anything.
                if (BillingHelper.isSubscriber()) {
                    profileName = profileNameEdit.getText().toString().trim();


                    // The name is already trimmed, so a name made only of spaces is rejected here
                    // too.
                    if (profileName.trim().equals("")) {
                        Toast.makeText(getActivity(), "Profile name cannot be empty.", Toast.LENGTH_SHORT).show();

                    } else {

                        if (GlobalData.typeBattery != null && GlobalData.typeBattery.equalsIgnoreCase("edit")) {
                            // A profile with a sourceType skips the duplicate check;
                            // loadProfileForEdit disabled its name field, so the name cannot
                            // change.
                            if (sourceType != null) {

                                saveBatteryProfile();
                                goToChooseProfile();


                            } else {
                                boolean nameexists = isDuplicateName();

                                if (nameexists) {
                                    Toast.makeText(getActivity(), profileNameEdit.getText() + " already exists.", Toast.LENGTH_SHORT).show();

                                } else {
                                    // Renames and updates the PROFILEJSON entry that matches
                                    // originalProfileName.
                                    updateExistingProfile();
                                    goToChooseProfile();
                                }


                            }
                        } else {


                            boolean nameexists = isDuplicateName();
                            if (nameexists) {
                                Toast.makeText(getActivity(), profileNameEdit.getText() + " already exists.", Toast.LENGTH_SHORT).show();

                            } else {

                                // New profile: appended to PROFILEJSON only after the duplicate
                                // check passes.
                                appendProfile();
                                goToChooseProfile();
                            }
                        }

                    }
                } else {
                    BillingHelper.openSubscriptionActivity(requireContext());
                }
            }
        });

        // Runs last, so the name filled in by loadProfileForEdit is the one compared with the
        // active profile.
        lockIfSelectedProfile();
        return rootView;
    }


    /**
     * Returns true for the reserved names default and Battery Saver in any case, so entering
     * battery saver is refused. It also returns true for any stored profile whose name matches
     * ignoring case. A missing list or a JSON error gives false, which lets the save go ahead.
     */
    public final boolean isDuplicateName() {
        String entered = profileNameEdit.getText().toString().trim();

        if (entered.equalsIgnoreCase("default") || entered.equalsIgnoreCase("Battery Saver")) {
            return true;
        }

        try {
            String profilestr = prefUtil.getString("PROFILEJSON");
            if (profilestr != null) {
                JSONArray wrapperJsonArray = new JSONArray(profilestr);

                if (wrapperJsonArray != null) {

                    for (int i = 0; i < wrapperJsonArray.length(); i++) {
                        // If updating, skip the current profile name
                        if (originalProfileName != null && originalProfileName.equalsIgnoreCase(entered)) {
                            continue;
                        }

                        JSONObject wrapperObj = wrapperJsonArray.getJSONObject(i);
                        String basePName = wrapperObj.getString("name");

                        if (basePName.equalsIgnoreCase("" + entered)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes one profile object under defaultbattery when sourceType is default (ignoring case),
     * and under sleepbattery for any other value; sourceType must be non-null here. The wifi value
     * is taken unchanged from GlobalData.batteryprofilewrapper. Key spellings such as blootooth
     * must match the other writers in this class.
     */
    public final void saveBatteryProfile() {
        if (sourceType.equalsIgnoreCase("default")) {
            try {
                JSONObject profileJson = new JSONObject();
                profileJson.put("name", profileNameEdit.getText().toString());
                profileJson.put("autosync", chbx_autosync.isChecked());
                profileJson.put("blootooth", chbx_bluetooth.isChecked());
                profileJson.put("brightness", chbx_brightness.isChecked());
                profileJson.put("timeout", chbx_services.isChecked());
                profileJson.put("vibration", chbx_vibration.isChecked());
                profileJson.put("wifi", GlobalData.batteryprofilewrapper.wifi);
                prefUtil.saveStringDefault("defaultbattery", profileJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                JSONObject profileJson = new JSONObject();
                profileJson.put("name", profileNameEdit.getText().toString());
                profileJson.put("autosync", chbx_autosync.isChecked());
                profileJson.put("blootooth", chbx_bluetooth.isChecked());
                profileJson.put("brightness", chbx_brightness.isChecked());
                profileJson.put("timeout", chbx_services.isChecked());
                profileJson.put("vibration", chbx_vibration.isChecked());
                profileJson.put("wifi", GlobalData.batteryprofilewrapper.wifi);
                prefUtil.saveStringSleep("sleepbattery", profileJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole PROFILEJSON array. Each entry whose name matches originalProfileName
     * ignoring case takes the form's trimmed name and checkbox values and keeps its stored wifi,
     * and every other entry is copied over. Any exception, such as an entry lacking one of the
     * boolean keys, is caught before saveString, so the stored list stays as it was.
     */
    public final void updateExistingProfile() {
        try {
            String profilestr = prefUtil.getString("PROFILEJSON");

            JSONArray wrapperJsonArray = null;
            JSONArray newwrapperJsonArray = new JSONArray();

            if (profilestr != null) {
                wrapperJsonArray = new JSONArray(profilestr);
            }

            for (int i = 0; i < wrapperJsonArray.length(); i++) {
                JSONObject wrapperObj = wrapperJsonArray.getJSONObject(i);

                String basePName = wrapperObj.getString("name");
                if (basePName.equalsIgnoreCase("" + originalProfileName)) {


                    wrapperObj.put("name", profileNameEdit.getText().toString().trim());
                    wrapperObj.put("autosync", chbx_autosync.isChecked());
                    wrapperObj.put("blootooth", chbx_bluetooth.isChecked());
                    wrapperObj.put("brightness", chbx_brightness.isChecked());
                    wrapperObj.put("timeout", chbx_services.isChecked());
                    wrapperObj.put("vibration", chbx_vibration.isChecked());
                } else {
                    // Re-puts each value unchanged; getBoolean throws if a key is missing, which
                    // aborts the whole update.
                    wrapperObj.put("name", wrapperObj.getString("name"));
                    if (wrapperObj.has("wifi")) {
                        wrapperObj.put("wifi", wrapperObj.getBoolean("wifi"));
                    }
                    wrapperObj.put("autosync", wrapperObj.getBoolean("autosync"));
                    wrapperObj.put("blootooth", wrapperObj.getBoolean("blootooth"));
                    wrapperObj.put("brightness", wrapperObj.getBoolean("brightness"));
                    wrapperObj.put("timeout", wrapperObj.getBoolean("timeout"));
                    wrapperObj.put("vibration", wrapperObj.getBoolean("vibration"));
                }
                newwrapperJsonArray.put(wrapperObj);
            }
            prefUtil.saveString("PROFILEJSON", newwrapperJsonArray.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each view the form uses and creates prefUtil with the activity as context.
     */
    public final void bindViews() {
        profileNameEdit = rootView.findViewById(R.id.username_editText1);
        addProfileButton = rootView.findViewById(R.id.btn_addprofile);
        chbx_bluetooth = rootView.findViewById(R.id.chbx_bluetooth);
        chbx_autosync = rootView.findViewById(R.id.chbx_autosync);
        chbx_vibration = rootView.findViewById(R.id.chbx_vibration);
        chbx_services = rootView.findViewById(R.id.chbx_services);
        chbx_brightness = rootView.findViewById(R.id.chbx_brightness);
        prefUtil = new SharedPrefUtil(getActivity());
        layoutproperties = rootView.findViewById(R.id.layoutproperties);
    }

    /**
     * Locks the form and relabels the button OK when the name in the field equals, ignoring case,
     * the name stored under BATTERY_PROFILE_SELECTED. With no stored selection nothing changes,
     * and a JSON error is only logged.
     */
    public final void lockIfSelectedProfile() {
        try {
            String activeProfileStr = prefUtil.getString("BATTERY_PROFILE_SELECTED");

            if (activeProfileStr != null) {
                JSONObject wrapperJsonObject = new JSONObject(activeProfileStr);
                String basePName = wrapperJsonObject.getString("name");
                if (profileNameEdit.getText().toString().equalsIgnoreCase("" + basePName)) {
                    profileNameEdit.setEnabled(false);
                    addProfileButton.setText("OK");
                    chbx_autosync.setClickable(false);
                    chbx_autosync.setFocusable(false);
                    chbx_bluetooth.setClickable(false);
                    chbx_bluetooth.setFocusable(false);
                    chbx_brightness.setClickable(false);
                    chbx_brightness.setFocusable(false);
                    chbx_services.setClickable(false);
                    chbx_services.setFocusable(false);
                    chbx_vibration.setClickable(false);
                    chbx_vibration.setFocusable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void goToChooseProfile() {
        // Replaces the content of main_layout_addprofile without adding to the back stack, so
        // going back does not return to this form.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ChooseProfileFragment fragmentProfile = new ChooseProfileFragment();
        transaction.replace(R.id.main_layout_addprofile, fragmentProfile);
        transaction.commit();
    }

    public final void loadProfileForEdit() {
        // Remembers the name before any edit, so later saves can find the stored entry even after
        // a rename.
        originalProfileName = "" + GlobalData.batteryprofilewrapper.name;
        profileNameEdit.setText("" + GlobalData.batteryprofilewrapper.name);
        chbx_autosync.setChecked(GlobalData.batteryprofilewrapper.autosync);
        chbx_bluetooth.setChecked(GlobalData.batteryprofilewrapper.blootooth);
        chbx_brightness.setChecked(GlobalData.batteryprofilewrapper.brightness);
        chbx_services.setChecked(GlobalData.batteryprofilewrapper.timeout);
        chbx_vibration.setChecked(GlobalData.batteryprofilewrapper.vibration);

        // A set sourceType means the profile is shown read-only: the field is disabled, the boxes
        // are unclickable and the button reads OK.
        if (sourceType != null) {
            profileNameEdit.setEnabled(false);
            addProfileButton.setText("OK");
            chbx_autosync.setClickable(false);
            chbx_autosync.setFocusable(false);
            chbx_bluetooth.setClickable(false);
            chbx_bluetooth.setFocusable(false);
            chbx_brightness.setClickable(false);
            chbx_brightness.setFocusable(false);
            chbx_services.setClickable(false);
            chbx_services.setFocusable(false);
            chbx_vibration.setClickable(false);
            chbx_vibration.setFocusable(false);
        }
    }

    /**
     * Appends the form's values as a new object to PROFILEJSON, starting a fresh array when none
     * is stored yet; a JSON error leaves storage unchanged.
     */
    public final boolean appendProfile() {

        try {
            String profilestr = prefUtil.getString("PROFILEJSON");

            JSONArray wrapperJsonArray = null;
            if (profilestr != null) {
                wrapperJsonArray = new JSONArray(profilestr);
            }

            String basepname = profileNameEdit.getText().toString().trim();

            JSONObject baseObj = new JSONObject();
            baseObj.put("name", basepname);
            baseObj.put("autosync", chbx_autosync.isChecked());
            baseObj.put("blootooth", chbx_bluetooth.isChecked());
            baseObj.put("brightness", chbx_brightness.isChecked());
            baseObj.put("timeout", chbx_services.isChecked());
            baseObj.put("vibration", chbx_vibration.isChecked());
            // The form has no Wi-Fi box, so a custom profile leaves Wi-Fi on.
            baseObj.put("wifi", false);

            String lineItrm = "";
            lineItrm += "AS" + chbx_autosync.isChecked() + ", ";
            lineItrm += "BT" + chbx_bluetooth.isChecked() + ", ";
            lineItrm += "BR" + chbx_brightness.isChecked() + ",";
            lineItrm += "T" + chbx_services.isChecked() + ",";
            lineItrm += "VB " + chbx_vibration.isChecked();

            if (wrapperJsonArray == null) {
                wrapperJsonArray = new JSONArray();
            }
            wrapperJsonArray.put(baseObj);
            prefUtil.saveString("PROFILEJSON", wrapperJsonArray.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the action_clears item while this form is shown.
        MenuItem clear = menu.findItem(R.id.action_clears);
        clear.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home (up) button behaves like the back button.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
