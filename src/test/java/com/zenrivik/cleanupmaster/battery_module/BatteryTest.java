/*
 * Tests the battery screens on a phone state that setUp builds anew for every test. setUp clears
 * the static user and GlobalData fields and makes AsyncTask background work run at once. It sets a
 * 45 % unplugged battery, allows writing settings, and sets brightness 200, a 60 s screen timeout,
 * Bluetooth on, master sync on and a normal ringer. The helpers in the phone's section read that
 * state back. The tests open BatterySaverActivity, or BatteryHomeScreen in the mode named by TYPE
 * (CHOOSE_BATTERY_PROFILE, BATTERY_SAVER or BATTERY_CUSTOM_SAVER), and check the settings and the
 * BATTERY_PROFILE_SELECTED, PROFILEJSON and BATTERYSAVER_ON preferences. The alarm test fires the
 * scheduled alarm and runs AppServiceBattery by hand.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.model.User;
import com.zenrivik.cleanupmaster.pro.SubscriptionActivity;
import com.zenrivik.cleanupmaster.services.CheckingStatus;
import com.zenrivik.cleanupmaster.wakefulservices.AlarmForBattery;
import com.zenrivik.cleanupmaster.wakefulservices.AppServiceBattery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Battery Saver (issue 7): the status screen from the Home tile, the profile, Maximizer and custom screens, and the
 * alarm-driven background switcher, on a phone whose battery, settings, Bluetooth and Wi-Fi Robolectric reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private Application app;
    private SharedPrefUtil prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reads and writes the same preference keys the screens use, so tests can preset and
        // inspect saved profiles.
        prefs = new SharedPrefUtil(app);
        // These fields are static and survive from one test to the next in the same JVM, so each
        // test starts from null or 0.
        App.currentUser = null;
        GlobalData.batteryLevel = 0;
        GlobalData.typeBattery = null;
        GlobalData.fromBattery = null;
        GlobalData.batteryprofilewrapper = null;
        // Set by HomeActivity (a BaseActivity), from which the battery screens are reached.
        BaseActivity.displaymetrics = app.getResources().getDisplayMetrics();
        // AsyncTasks run their background part at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 45 % and plugged 0, meaning on battery; the status screen's usage-time figure depends on
        // this level.
        battery(45, 0);
        allowWriteSettings(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    // ---- the phone's side ----

    private void battery(int level, int plugged) {
        // Sent as a sticky broadcast so that code reading ACTION_BATTERY_CHANGED without a
        // receiver still gets it. Scale 100 makes the level a percentage, and temperature 315 is
        // in tenths of a degree, shown as 31°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra("plugged", plugged).putExtra("temperature", 315));
    }

    private void allowWriteSettings(boolean allowed) {
        // MODE_ERRORED takes away the write-settings permission, which the second status test
        // relies on.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private int setting(String name) {
        // -1 is returned when the setting was never written, so a missing value cannot pass as a
        // real one.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private boolean bluetoothOn() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private static boolean wifiOn(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    private static void idle() {
        // idle runs only the main-looper tasks that are due now; idleFor also moves the clock so
        // that delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger on the view, then the click it makes. */
    private static void tap(View view) {
        // The view sees a touch before the click. CANCEL rather than UP ends the gesture without
        // the view producing a click of its own, so performClick is the only click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        view.performClick();
        idle();
    }

    private void subscribe() {
        User user = new User();
        // basicBuy set on the current user is what lets the add-profile tests past the paywall, as
        // the paywall test shows by leaving it unset.
        user.basicBuy = true;
        App.setCurrentUser(user);
    }

    private String selectedName() throws Exception {
        String json = prefs.getString("BATTERY_PROFILE_SELECTED");
        // Null when no profile is selected; otherwise the name field of the stored profile JSON.
        return json == null ? null : new JSONObject(json).getString("name");
    }

    /** BatteryHomeScreen as the status screen's cards start it. */
    private BatteryHomeScreen openBatteryScreen(String type) {
        BatteryHomeScreen screen = Robolectric.buildActivity(BatteryHomeScreen.class,
                new Intent(app, BatteryHomeScreen.class).putExtra("TYPE", type)).setup().get();
        idle();
        return screen;
    }

    private static <T extends View> T view(AppCompatActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The screen's topmost fragment: a saved form puts a fresh profile list over the earlier one. */
    private static View top(AppCompatActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments lists fragments in the order they were added, so the last one is the list
        // the user sees. requireView throws if that fragment has no view.
        return fragments.get(fragments.size() - 1).requireView();
    }

    // ---- status screen ----

    @Test
    public void homeTileOpensStatusScreenWithBatteryStateAndCards() {
        // As in a process started from the profile notification: no screen has filled the metrics.
        BaseActivity.displaymetrics = null;
        // The status screen must open even though the display metrics are null here.
        BatterySaverActivity status = Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(app, BatterySaverActivity.class)).setup().get();
        idle();

        assertEquals("45", ((TextView) view(status, R.id.battery_level)).getText().toString());
        // The temperature extra of 315 shows as 31°C.
        assertEquals("31°C", ((TextView) view(status, R.id.tvbattery_temprature)).getText().toString());
        assertEquals("1000 mAh", ((TextView) view(status, R.id.tvbattery_batteryvoltage)).getText().toString());
        // 1000 mAh / 350 x 45 % = 128 min, less 41 % for sync, network, long timeout, Bluetooth and GPS (all on).
        assertEquals("1h 15m", ((TextView) view(status, R.id.tvbattery_usagetime)).getText().toString());
        assertEquals(R.drawable.translate_b2o, shadowOf(view(status, R.id.content_battery_saver).getBackground()).getCreatedFromResId());
        // "Select" means no profile is saved, and "Off" means the Maximizer flag is unset. With
        // write access granted the Wi-Fi switch stays hidden; compare the denied case below, where
        // it is shown.
        assertEquals("Select", ((TextView) view(status, R.id.tvbatteryprofile)).getText().toString());
        assertEquals("Off", ((TextView) view(status, R.id.tvbatterysaver)).getText().toString());
        assertEquals(View.GONE, view(status, R.id.switch_wifi).getVisibility());

        view(status, R.id.card_battery_saver).performClick();
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(BatteryHomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("BATTERY_SAVER", next.getStringExtra("TYPE"));
        // Building the started screen checks that the BATTERY_SAVER mode opens without error.
        Robolectric.buildActivity(BatteryHomeScreen.class, next).setup();
    }

    @Test
    public void withoutWriteSettingsTheSystemPageOpensAndCardsAreBlocked() {
        allowWriteSettings(false);
        prefs.saveString("BATTERY_PROFILE_SELECTED", SharedPrefUtil.SLEEP_PROFILE);
        prefs.saveBoolean("BATTERYSAVER_ON", true);
        BatterySaverActivity status = Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(app, BatterySaverActivity.class)).setup().get();
        idle();

        // Without write access the status screen sends the user to the system write-settings page
        // for this package.
        Intent settings = shadowOf(status).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(View.VISIBLE, view(status, R.id.switch_wifi).getVisibility());
        // SLEEP_PROFILE is the profile whose name is "Battery Saver".
        assertEquals("Battery Saver", ((TextView) view(status, R.id.tvbatteryprofile)).getText().toString());
        assertEquals("On", ((TextView) view(status, R.id.tvbatterysaver)).getText().toString());

        // While access is denied, the profile card shows the toast and starts no screen.
        view(status, R.id.card_battery_profile).performClick();
        assertEquals("Please toggle ON 'write' permissions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(status).getNextStartedActivity());
    }

    // ---- Battery Profile: choose, apply, reset, add, delete ----

    @Test
    public void choosingBuiltInProfilesAppliesThemAndResetClears() throws Exception {
        BatteryHomeScreen screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        assertEquals("Battery Profile", ((TextView) view(screen, R.id.toolbar_title)).getText().toString());

        // Battery Saver turns Bluetooth, Wi-Fi and sync off, silences the ringer, sets brightness
        // to 100 and the timeout to 15 s, then saves itself as selected and closes the screen.
        tap(view(screen, R.id.bettery_radiobutton_sleep));
        assertFalse(bluetoothOn());
        assertFalse(wifiOn(screen));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Battery Saver", selectedName());
        assertTrue(screen.isFinishing());

        screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        // Reopening shows the saved profile's radio checked.
        assertTrue(((CompoundButton) view(screen, R.id.bettery_radiobutton_sleep)).isChecked());
        // Default turns everything back on, sets vibrate, brightness 120 and a 30 s timeout from
        // the 60 s value set up before.
        tap(view(screen, R.id.bettery_radiobutton_default));
        assertTrue(bluetoothOn());
        assertTrue(wifiOn(screen));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Default", selectedName());

        // Reset with the Maximizer on asks first, then turns it off and clears the selection.
        screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        // The Maximizer is switched on after the screen opened, so the reset dialog reflects it.
        prefs.saveBoolean("BATTERYSAVER_ON", true);
        // Reset asks for confirmation first; OK clears the selection, turns the Maximizer off and
        // unchecks Default.
        shadowOf(screen).clickMenuItem(R.id.action_clears);
        idle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(selectedName());
        assertFalse(prefs.getBoolean("BATTERYSAVER_ON"));
        assertFalse(((CompoundButton) view(screen, R.id.bettery_radiobutton_default)).isChecked());
    }

    @Test
    public void returningToProfilesAppliesNothingListsEachOnceAndAnUnlistedTimeoutStepsUp() throws Exception {
        // Every flag is true for both profiles, which makes Work and Gym the two custom rows after
        // the two built-in ones.
        String flags = ",\"wifi\":true,\"blootooth\":true,\"autosync\":true,\"brightness\":true,\"timeout\":true,\"vibration\":true}";
        prefs.saveString("PROFILEJSON", "[{\"name\":\"Work\"" + flags + ",{\"name\":\"Gym\"" + flags + "]");
        // Battery Saver is selected, so deleting Work is allowed; a selected custom profile cannot
        // be deleted, as a later test shows.
        prefs.saveString("BATTERY_PROFILE_SELECTED", SharedPrefUtil.SLEEP_PROFILE);
        ActivityController<BatteryHomeScreen> controller = Robolectric.buildActivity(BatteryHomeScreen.class,
                new Intent(app, BatteryHomeScreen.class).putExtra("TYPE", "CHOOSE_BATTERY_PROFILE")).setup();
        idle();
        ViewGroup rows = view(controller.get(), R.id.radiobtncontainer);
        ((ViewGroup) rows.getChildAt(2)).getChildAt(2).performClick();
        // Child 2 of a row is its delete icon, and dialog_ok confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Coming back to the screen must not apply the selected Battery Saver again: Bluetooth
        // stays on and brightness stays at 200.
        controller.pause().resume();
        idle();
        assertTrue(bluetoothOn());
        assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
        // Work is deleted: Gym moves up to the first custom row and is listed once.
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(3).getVisibility());

        // 45 s is not a listed timeout: Default steps it to the next longer one.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        // From 45 s, Default sets 60 s, whereas the earlier test went from 60 s to 30 s.
        tap(view(controller.get(), R.id.bettery_radiobutton_default));
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Default", selectedName());
    }

    @Test
    public void subscriberAddsCustomProfileThatListsAndApplies() throws Exception {
        subscribe();
        BatteryHomeScreen screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        // The add button opens a form in which the name and the checked items make up the new
        // profile.
        view(screen, R.id.addprofile_btn).performClick();
        idle();
        ((EditText) view(screen, R.id.username_editText1)).setText("Work");
        ((CompoundButton) view(screen, R.id.chbx_bluetooth)).setChecked(true);
        ((CompoundButton) view(screen, R.id.chbx_brightness)).setChecked(true);
        view(screen, R.id.btn_addprofile).performClick();
        idle();
        // The extra second lets delayed UI work finish before the list is read.
        idleFor(1000);

        // Row 2 is the first custom row in the freshly added list on top.
        ViewGroup row = (ViewGroup) ((ViewGroup) top(screen).findViewById(R.id.radiobtncontainer)).getChildAt(2);
        assertEquals(View.VISIBLE, row.getVisibility());
        CompoundButton radio = (CompoundButton) row.getChildAt(0);
        assertTrue(radio.getText().toString().startsWith("\nWork\n"));

        // Checked items are applied as savings, so Bluetooth goes off and brightness goes to 100.
        // Unchecked Wi-Fi and sync are left on.
        tap(radio);
        assertFalse(bluetoothOn());
        assertTrue(wifiOn(screen));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("Work", selectedName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okOnLockedBuiltInKeepsItAppliable() throws Exception {
        subscribe();
        BatteryHomeScreen screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        // The edit icon of the built-in sleep profile opens a read-only form: the name is disabled
        // and the button reads OK.
        view(screen, R.id.imageeditsleep).performClick();
        idle();
        TextView ok = view(screen, R.id.btn_addprofile);
        assertEquals("OK", ok.getText().toString());
        assertFalse(view(screen, R.id.username_editText1).isEnabled());
        ok.performClick();
        idle();

        // After OK, the built-in on the new top list still applies in full.
        tap(top(screen).findViewById(R.id.bettery_radiobutton_sleep));
        assertFalse(wifiOn(screen));
        assertFalse(bluetoothOn());
        assertEquals("Battery Saver", selectedName());
    }

    @Test
    public void nonSubscriberIsSentToThePaywall() {
        BatteryHomeScreen screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        view(screen, R.id.addprofile_btn).performClick();
        idle();
        ((EditText) view(screen, R.id.username_editText1)).setText("Work");
        view(screen, R.id.btn_addprofile).performClick();
        idle();

        // The paywall is started through the application context, and no profile is saved.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertNull(prefs.getString("PROFILEJSON"));
    }

    @Test
    public void customProfileDeletesUnlessSelected() throws Exception {
        // Three profiles; the 1/0 pattern of each is what its apply changes, for example Gym
        // applies only Wi-Fi.
        prefs.saveString("PROFILEJSON", "[{\"name\":\"Work\",\"wifi\":false,\"blootooth\":true,\"autosync\":false,"
                + "\"brightness\":true,\"timeout\":false,\"vibration\":false},{\"name\":\"Night\",\"wifi\":true,"
                + "\"blootooth\":true,\"autosync\":true,\"brightness\":true,\"timeout\":true,\"vibration\":true},{\"name\":\"Gym\","
                + "\"wifi\":true,\"blootooth\":false,\"autosync\":false,\"brightness\":false,\"timeout\":false,\"vibration\":false}]");
        // The stored selection is Work's own element string, exactly as a selection would save it.
        prefs.saveString("BATTERY_PROFILE_SELECTED", new JSONArray(prefs.getString("PROFILEJSON")).getString(0));
        BatteryHomeScreen screen = openBatteryScreen("CHOOSE_BATTERY_PROFILE");
        ViewGroup rows = view(screen, R.id.radiobtncontainer);

        ((ViewGroup) rows.getChildAt(2)).getChildAt(2).performClick();
        // Delete on the selected profile's row only shows this toast.
        assertEquals("Can't delete this profile as this profile is selected as your battery profile.",
                ShadowToast.getTextOfLatestToast());

        // Row 3 holds Night, the second custom profile.
        ViewGroup night = (ViewGroup) rows.getChildAt(3);
        night.getChildAt(2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Night?", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();
        idle();
        // The deleted row is hidden rather than removed, so Gym stays at index 4, and PROFILEJSON
        // keeps Work and Gym in order.
        assertEquals(View.GONE, night.getVisibility());
        JSONArray left = new JSONArray(prefs.getString("PROFILEJSON"));
        assertEquals(2, left.length());
        assertEquals("Work", left.getJSONObject(0).getString("name"));
        assertEquals("Profile deleted.", ShadowToast.getTextOfLatestToast());

        // The row after the deleted one still applies and selects its own profile.
        idleFor(1000);
        // Tapping Gym's radio selects Gym and turns Wi-Fi off, its only checked item.
        tap(((ViewGroup) rows.getChildAt(4)).getChildAt(0));
        assertEquals("Gym", selectedName());
        assertFalse(wifiOn(screen));
    }

    // ---- Battery Maximizer and the background switcher ----

    @Test
    public void maximizerOnSchedulesSwitcherAndOffRestores() throws Exception {
        // 60 % is above any threshold used here, so turning the Maximizer on picks the recover
        // profile.
        battery(60, 0);
        BatteryHomeScreen screen = openBatteryScreen("BATTERY_SAVER");
        assertEquals("Battery Maximizer", ((TextView) view(screen, R.id.toolbar_title)).getText().toString());
        ((android.widget.SeekBar) view(screen, R.id.seekbarbattery)).setProgress(25);
        assertEquals("Switch profile when battery is less than: 20%",
                ((TextView) view(screen, R.id.tvbatterychangedonseek)).getText().toString());
        TextView toggle = view(screen, R.id.junkclean_btn);

        // Turning on sets the flag and relabels the button. It stores Battery Saver as the low
        // profile and Default as the recover profile, and schedules one repeating alarm every
        // 180000 ms, which is 3 minutes.
        toggle.performClick();
        idle();
        assertTrue(prefs.getBoolean("BATTERYSAVER_ON"));
        assertEquals("Turn OFF “Battery Saver”", toggle.getText().toString());
        assertEquals("Battery Saver", new JSONObject(prefs.getString("low_battery_profile")).getString("name"));
        assertEquals("Default", new JSONObject(prefs.getString("recover_battery_profile")).getString("name"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(180000, alarms.getScheduledAlarms().get(0).getIntervalMs());

        // The user picks Default for low and Battery Saver for recovered: at 60 % (above 20 %) the recover one is chosen.
        pick(view(screen, R.id.spinnerprofilelow), 0);
        // Index 0 is Default and index 1 is Battery Saver in these spinners.
        pick(view(screen, R.id.spinnerprofilerecover), 1);
        assertEquals("Battery Saver", selectedName());

        // Bluetooth is switched off by hand so the next step can show that turning the Maximizer
        // off turns it back on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Turning off clears the flag and the selection, cancels the alarm and turns Bluetooth
        // back on.
        toggle.performClick();
        idle();
        assertFalse(prefs.getBoolean("BATTERYSAVER_ON"));
        assertNull(selectedName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(bluetoothOn());
    }

    @Test
    public void maximizerOnAppliesTheChosenRecoverProfile() throws Exception {
        battery(60, 0);
        BatteryHomeScreen screen = openBatteryScreen("BATTERY_SAVER");
        // The recover choice is made before turning the Maximizer on, and turning it on applies
        // that choice at once.
        pick(view(screen, R.id.spinnerprofilerecover), 1);
        view(screen, R.id.junkclean_btn).performClick();
        idle();
        assertEquals("Battery Saver", selectedName());
        assertFalse(bluetoothOn());
    }

    /**
     * Same press-then-cancel as tap, so the spinner sees a touch before the selection changes.
     */
    private static void pick(Spinner spinner, int position) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        spinner.setSelection(position);
        idle();
    }

    @Test
    public void alarmServiceSwitchesProfileByLevelAndNotifies() throws Exception {
        // The preferences are preset to what an enabled Maximizer stores: a 25 % threshold,
        // Battery Saver for low and Default for recover.
        prefs.saveBoolean("BATTERYSAVER_ON", true);
        prefs.saveInt("low_battery_value", 25);
        prefs.saveString("low_battery_profile", SharedPrefUtil.SLEEP_PROFILE);
        prefs.saveString("recover_battery_profile", SharedPrefUtil.DEFAULT_PROFILE);
        new AlarmForBattery().setAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm wakes the device on elapsed-realtime time.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.getScheduledAlarms().get(0).getType());

        // 15 % is below 25 %, so the service applies the low profile and posts notification 0.
        // That notification's content intent opens the status screen with REDIRECTNOTI.
        battery(15, 0);
        runAlarm(alarms);
        assertEquals("Battery Saver", selectedName());
        assertFalse(bluetoothOn());
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Battery Profile Changed", shadowOf(shown).getContentTitle().toString());
        assertEquals("Active Profile: Battery Saver", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BatterySaverActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("REDIRECTNOTI", false));

        // 60 % is at or above 25 %, so Default is applied and notification 0 is replaced with the
        // new profile name.
        battery(60, 0);
        runAlarm(alarms);
        assertEquals("Default", selectedName());
        assertTrue(bluetoothOn());
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Active Profile: Default", shadowOf(shown).getContentText().toString());
    }

    /** The alarm fires, its PendingIntent starts the service, and IntentService hands the intent to onHandleIntent. */
    private void runAlarm(ShadowAlarmManager alarms) {
        // Firing the alarm sends its PendingIntent, which records a service start on the
        // application. The service is then created and onHandleIntent is called on the test
        // thread.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppServiceBattery.class.getName(), started.getComponent().getClassName());
        AppServiceBattery service = Robolectric.buildService(AppServiceBattery.class, started).create().get();
        service.onHandleIntent(started);
        idle();
        service.onDestroy();
    }

    // ---- Custom Battery Saver ----

    @Test
    public void customSwitchesApplyOneByOneAfterConfirmingProfileReset() throws Exception {
        // Default is selected, so the first switch change must ask before dropping it.
        prefs.saveString("BATTERY_PROFILE_SELECTED", SharedPrefUtil.DEFAULT_PROFILE);
        BatteryHomeScreen screen = openBatteryScreen("BATTERY_CUSTOM_SAVER");
        assertEquals("Custom Battery Saver", ((TextView) view(screen, R.id.toolbar_title)).getText().toString());
        CompoundButton bluetooth = view(screen, R.id.switch_bluetooth);
        CompoundButton brightness = view(screen, R.id.switch_brightness);
        // The switches start from the phone state: Bluetooth, brightness 200, sync and timeout on,
        // and vibration off because the ringer is normal.
        assertTrue(bluetooth.isChecked());
        assertTrue(brightness.isChecked());
        assertTrue(((CompoundButton) view(screen, R.id.switch_autosync)).isChecked());
        assertFalse(((CompoundButton) view(screen, R.id.switch_vibration)).isChecked());
        assertTrue(((CompoundButton) view(screen, R.id.switch_timeout)).isChecked());

        // A profile is selected: the first change asks, and OK drops the profile and applies.
        bluetooth.performClick();
        idle();
        // OK drops the selected profile and applies the Bluetooth change.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertFalse(bluetoothOn());
        assertNull(selectedName());

        // With no profile selected, the remaining switches apply without asking: brightness goes
        // from 200 to 160, sync goes off, the ringer goes to vibrate and the timeout goes from 60
        // s to 15 s.
        brightness.performClick();
        ((CompoundButton) view(screen, R.id.switch_autosync)).performClick();
        ((CompoundButton) view(screen, R.id.switch_vibration)).performClick();
        ((CompoundButton) view(screen, R.id.switch_timeout)).performClick();
        idle();
        assertEquals(160, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        ((CompoundButton) view(screen, R.id.switch_gps)).performClick();
        // GPS is not set directly; its switch opens the system location settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void customTimeoutStepsFromAnUnlistedValueAndReturningOnlyShowsOutsideChanges() {
        // 45 s is not one of the listed timeouts.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        ActivityController<BatteryHomeScreen> controller = Robolectric.buildActivity(BatteryHomeScreen.class,
                new Intent(app, BatteryHomeScreen.class).putExtra("TYPE", "BATTERY_CUSTOM_SAVER")).setup();
        idle();
        CompoundButton timeout = view(controller.get(), R.id.switch_timeout);
        // Off and then on again ends at 60 s, the next listed value above 45 s.
        timeout.performClick();
        timeout.performClick();
        idle();
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        // The brightness is lowered outside the app: coming back shows it and changes nothing.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        // Resuming reads brightness 80 as the switch being off and writes nothing back.
        controller.pause().resume();
        idle();
        assertFalse(((CompoundButton) view(controller.get(), R.id.switch_brightness)).isChecked());
        assertEquals(80, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void checkingStatusNeverThrowsWithoutServicesOrSettings() {
        // Every system service and the content resolver are null, and the application context is
        // this wrapper itself, so the checks cannot reach the real application through it.
        Context bare = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }

            @Override
            public ContentResolver getContentResolver() {
                return null;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // Each check returns false rather than throwing when its service or settings are missing.
        assertFalse(CheckingStatus.wifi_check(bare) || CheckingStatus.internet_check(bare) || CheckingStatus.gps_check(bare)
                || CheckingStatus.vibration_check(bare) || CheckingStatus.brightness_check(bare)
                || CheckingStatus.isScreenTimeoutset(bare));
        // The timeout setters return without throwing when there is no content resolver.
        CheckingStatus.setScreentimeout(bare);
        CheckingStatus.setScreentimeoutval(bare, 30000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Bluetooth is read from the default adapter rather than from the context, so it reports
        // the adapter's off state.
        assertFalse(CheckingStatus.bluetooth_check(bare));
    }
}
