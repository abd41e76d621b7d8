/*
 * Shows the device's battery state and links to the battery profile, battery saver and custom
 * saver screens. Each resume registers a receiver for battery-changed broadcasts, which fills in
 * temperature, capacity and level, refreshes the usage-time estimate and recolours the page and
 * toolbar. A background task reads the saved profile name and then shows it with the saver on/off
 * state. While unplugged, transitionState lets only one colour transition run; charging or
 * destroying the activity resets it to 0. onCreate must bind views and measure the screen before
 * sizing text, since later steps read those fields.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BatterySaverActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView batteryProfileText;
    public TextView batterySaverStatusText;
    public TextView usageTimeText;
    public TextView temperatureText;
    public TextView capacityText;
    public TextView levelText;
    public CardView batteryProfileCard;
    public CardView batterySaverCard;
    public CardView customBatterySaverCard;
    /**
     * Pixel height of the default display, set by computeScreenHeight; updateTextSizes derives all
     * three text sizes from it.
     */
    public int screenHeight;
    /**
     * Set to this in onCreate; the background task resets it if it is null.
     */
    public Context context;
    public Toolbar toolbar;
    /**
     * True when the REDIRECTNOTI extra was set; back navigation then opens HomeActivity instead of
     * returning to the previous screen.
     */
    public boolean redirectFromNotification;
    /**
     * Bound to the view with id switch_wifi; it is shown only while write-settings permission is
     * missing on API 23 and above.
     */
    public SwitchCompat writeSettingsSwitch;
    /**
     * 0 lets the next unplugged broadcast start a colour transition; 1 blocks further ones until
     * charging or onDestroy resets it.
     */
    public int transitionState = 0;
    /**
     * Filled in by BatterySaverActivity_ViewBinding when ButterKnife.bind runs, then passed to
     * AppUtils.checkBanner on every resume.
     */
    @BindView(R.id.flBanner)
    public FrameLayout flBanner;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent serves all three cards; each case adds only its own TYPE extra.
        Intent intent = new Intent(getApplicationContext(), BatteryHomeScreen.class);
        switch (id)
        {
            case R.id.card_battery_profile:
                // On API 23 and above a card opens only once the app may write system settings;
                // otherwise a toast asks for it and nothing starts. Below API 23 there is no
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }
                intent.putExtra("TYPE", "CHOOSE_BATTERY_PROFILE");
                startActivity(intent);
                return;
            case R.id.card_battery_saver:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                intent.putExtra("TYPE", "BATTERY_SAVER");
                startActivity(intent);
                return;
            // Clicks from other views given this listener, such as the usage-time row, match no
            // case and do nothing.
            case R.id.card_custom_battery_saver:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Toast.makeText(this, "Please toggle ON 'write' permissions.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                intent.putExtra("TYPE", "BATTERY_CUSTOM_SAVER");
                startActivity(intent);
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        context = this;
        // Views must be bound before anything below uses the fields, including writeSettingsSwitch
        // a few lines down.
        bindViews();
        readIntentExtras();
        // Must run before updateTextSizes, which reads screenHeight; while it is still 0, every
        // target size would be 0.
        computeScreenHeight();
        updateTextSizes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                // Opens the system page where the user grants this package permission to write
                // settings; the switch stays visible so the page can be reopened.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
                writeSettingsSwitch.setVisibility(View.VISIBLE);
            }
        }
        writeSettingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on reopens the settings page, and only when permission
                // is still missing; turning it off does nothing.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(context)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the text, card and switch views and registers this activity as the click listener
     * for the three cards and the usage-time row.
     */
    public final void bindViews() {
        batteryProfileText = (TextView) findViewById(R.id.tvbatteryprofile);
        batterySaverStatusText = (TextView) findViewById(R.id.tvbatterysaver);
        TextView customBatterySaverText = (TextView) findViewById(R.id.tvbatterycustomsaver);
        usageTimeText = (TextView) findViewById(R.id.tvbattery_usagetime);
        temperatureText = (TextView) findViewById(R.id.tvbattery_temprature);
        capacityText = (TextView) findViewById(R.id.tvbattery_batteryvoltage);
        levelText = (TextView) findViewById(R.id.battery_level);
        writeSettingsSwitch = (SwitchCompat) findViewById(R.id.switch_wifi);
        batteryProfileCard = (CardView) findViewById(R.id.card_battery_profile);
        batterySaverCard = (CardView) findViewById(R.id.card_battery_saver);
        customBatterySaverCard = (CardView) findViewById(R.id.card_custom_battery_saver);
        batteryProfileCard.setOnClickListener(this);
        batterySaverCard.setOnClickListener(this);
        customBatterySaverCard.setOnClickListener(this);
        findViewById(R.id.linear_usage_time).setOnClickListener(this);
    }

    /**
     * All three sizes use levelText's typeface and a share of screen height: 20%, 8% and 5%. On a
     * 1920 px display the integer maths gives 384, 153 and 96 px targets.
     */
    public final void updateTextSizes() {
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(levelText.getTypeface(), screenHeight * 20 / 100));
        TextView percent = (TextView) findViewById(R.id.symboltext);
        percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(levelText.getTypeface(), screenHeight * 8 / 100));
        TextView symbol = (TextView) findViewById(R.id.symbol);
        symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(levelText.getTypeface(), screenHeight * 5 / 100));
    }

    @Override
    public void onBackPressed() {
        // Finishing first removes this screen, so backing out of HomeActivity will not return
        // here.
        if (redirectFromNotification) {
            finish();
            startActivity(new Intent(context, HomeActivity.class));
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the transition flag so a later instance starts fresh.
        transitionState = 0;
        try {
            // Wrapped in a try because unregisterReceiver throws if the receiver is not
            // registered.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.checkBanner(flBanner);
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
            // right away and the page fills in without waiting for a change.
            registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AsyncTask<String, String, String>()
        {
            @Override
            public String doInBackground(String... params) {
                String selectedProfile = "";
                if (context == null){
                    context = BatterySaverActivity.this;
                }
                // The stored value is expected to be a JSON object whose "name" field holds the
                // profile name.
                selectedProfile = new SharedPrefUtil(context).getString("BATTERY_PROFILE_SELECTED");
                Log.e("AAAAAAAAA doinbackgrond", ""+selectedProfile);
                // With nothing saved the card shows "Select"; if the saved value cannot be parsed,
                // the result becomes null.
                if (selectedProfile == null)
                {
                    selectedProfile = "Select";
                } else {
                    JSONObject profileJson = null;
                    try {
                        profileJson = new JSONObject(selectedProfile);
                        selectedProfile = profileJson.getString("name");
                        Log.e("AAAAAAAAA", "" + selectedProfile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        selectedProfile = null;
                    }
                }
                return selectedProfile;
            }

            @Override
            public void onPostExecute(String s) {
                Log.e("AAAAAAA!!!!!!POSTEXCT", "" + new SharedPrefUtil(context).getString("BATTERY_PROFILE_SELECTED"));
                Log.e("AAAAAAA******POSTEXCT", "" + s);
                // Concatenating with an empty string turns a null result into the text "null".
                batteryProfileText.setText(""+s);
                if (new SharedPrefUtil(context).getBoolean("BATTERYSAVER_ON"))
                    batterySaverStatusText.setText("On");
                else
                    batterySaverStatusText.setText("Off");

                super.onPostExecute(s);
            }
        }.execute();
        // Runs on each resume, so returning from the settings page hides the switch once
        // permission is granted. When permission is still missing it is unchecked, so turning it
        // on again reopens the page.
        if (writeSettingsSwitch != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    writeSettingsSwitch.setVisibility(View.VISIBLE);
                    writeSettingsSwitch.setChecked(false);
                } else
                    writeSettingsSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, is treated as back navigation.
        onBackPressed();
        return true;
    }

    /**
     * Of the extras read here, only level, plugged and temperature drive the display; the rest are
     * not used.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int smallIcon = intent.getIntExtra("icon-small", 0);
            int health = intent.getIntExtra("health", 0);
            int level = intent.getIntExtra("level", 0);
            int plugged = intent.getIntExtra("plugged", 0);
            boolean present = intent.getExtras().getBoolean("present");
            int scale = intent.getIntExtra("scale", 0);
            int status = intent.getIntExtra("status", 0);
            String tech = intent.getExtras().getString("technology");
            int temp = intent.getIntExtra("temperature", 0);
            int vol = intent.getIntExtra("voltage", 0);
            // Battery temperature arrives in tenths of a degree Celsius, and integer division
            // drops the fraction: 287 becomes 28°C.
            int tempCel = temp / 10;
            temperatureText.setText(tempCel + "°C");
            // The rated capacity comes from Util.getBatteryCapacity, truncated to whole mAh for
            // display.
            int batteryMaxCapacity = (int) Util.getBatteryCapacity(context);
            capacityText.setText(batteryMaxCapacity + " mAh");
            levelText.setText(level + "");
            try {
                levelText.setText(level + "");
            }catch(Exception e) {
                e.printStackTrace();
            }

            // The estimate is refreshed on every broadcast, so it follows both level changes and
            // changes in the drain checks.
            updateUsageTime(level);

            // A plugged value of 0 means no power source. While charging, the green-ending
            // transition restarts on every broadcast, and transitionState drops to 0 so the level
            // colour is shown again once unplugged.
            if (plugged == 0)
            {
                applyBackgroundForLevel(level);
            } else {
                transitionState = 0;
                findViewById(R.id.content_battery_saver).setBackgroundResource(R.drawable.translate_b2g);
                toolbar.setBackgroundResource(R.drawable.translate_b2g);
                ((TransitionDrawable) findViewById(R.id.content_battery_saver).getBackground()).startTransition(2000);
                ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
            }
        }
    };

    /**
     * Picks a transition drawable by charge band: 1–20, 21–50, 51–80 and 80–100. Level 80 falls
     * into the third band. Each match sets transitionState to 1, so later unplugged broadcasts
     * change nothing, even across bands, until a reset. A level of 0 or above 100 matches no band
     * and leaves the state at 0.
     */
    public final void applyBackgroundForLevel(int level) {
        if (transitionState == 0)
        {
            if (level > 0 && level <= 20)
            {
                transitionState = 1;
                findViewById(R.id.content_battery_saver).setBackgroundResource(R.drawable.translate_b2r);
                toolbar.setBackgroundResource(R.drawable.translate_b2r);
                ((TransitionDrawable) findViewById(R.id.content_battery_saver).getBackground()).startTransition(2000);
                ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
            } else if (level > 20 && level <= 50) {
                transitionState = 1;
                findViewById(R.id.content_battery_saver).setBackgroundResource(R.drawable.translate_b2o);
                toolbar.setBackgroundResource(R.drawable.translate_b2o);
                ((TransitionDrawable) findViewById(R.id.content_battery_saver).getBackground()).startTransition(2000);
                ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
            } else if (level > 50 && level <= 80) {
                transitionState = 1;
                findViewById(R.id.content_battery_saver).setBackgroundResource(R.drawable.translate_b2b);
                toolbar.setBackgroundResource(R.drawable.translate_b2b);
                ((TransitionDrawable) findViewById(R.id.content_battery_saver).getBackground()).startTransition(2000);
                ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
            } else if (level >= 80 && level <= 100) {
                transitionState = 1;
                findViewById(R.id.content_battery_saver).setBackgroundResource(R.drawable.translate_b2g);
                toolbar.setBackgroundResource(R.drawable.translate_b2g);
                ((TransitionDrawable) findViewById(R.id.content_battery_saver).getBackground()).startTransition(2000);
                ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);
            }
        }
    }

    // Estimates the remaining usage time in minutes, reduced by a percentage for each active drain source
    public final void updateUsageTime(int level) {
        // Dividing capacity by 350 gives minutes of use per percent of charge: 3500 mAh gives 10
        // minutes per percent.
        double capacity = (Util.getBatteryCapacity(this) / 350.0);
        double totalPerc = 0;

        if (CheckingStatus.autosunc_check(this))
        { totalPerc += 5;}
        if (CheckingStatus.vibration_check(this))
        { totalPerc += 4;}
        // Wi-Fi and internet share one 10% penalty, so both being on counts once. All six checks
        // together add up to 45%.
        if (CheckingStatus.wifi_check(this) || CheckingStatus.internet_check(this)) {
            totalPerc += 10;
        }
        // A screen timeout that is not set counts as a drain.
        if (!CheckingStatus.isScreenTimeoutset(this))
        { totalPerc += 6;}
        if (CheckingStatus.bluetooth_check(this))
        { totalPerc += 5;}
        if (CheckingStatus.gps_check(this))
        { totalPerc += 15;}
        if (totalPerc > 0)
        {
            // Worked example: 3500 mAh at level 60 gives 600 minutes. With Wi-Fi and GPS on,
            // totalPerc is 25, so 150 minutes are removed, leaving 450, shown as "7h 30m".
            double totalBatt = capacity * level;
            double drainMinutes = totalBatt / 100 * totalPerc;
            double remainingMinutes = totalBatt - drainMinutes;
            int hours = (int) (remainingMinutes / 60);
            int minutes = (int) (remainingMinutes % 60);
            usageTimeText.setText(hours + "h " + minutes + "m");
        }else {
            // With no drains, the full estimate is used. uhours holds total minutes until the
            // division below: 600 minutes becomes "10h 0m".
            int uhours = (int) ((float) capacity * level);
            int uMinutes = uhours % 60;
            uhours = uhours / 60;
            usageTimeText.setText(uhours + "h " + uMinutes + "m");
        }
    }

    public final void readIntentExtras() {
        // A missing extra counts as false.
        if (getIntent().getBooleanExtra("REDIRECTNOTI", false))
            redirectFromNotification = true;
        else
            redirectFromNotification = false;
    }

    public final void computeScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels is the display height in raw pixels in the current orientation.
        screenHeight = displayMetrics.heightPixels;
    }
}
