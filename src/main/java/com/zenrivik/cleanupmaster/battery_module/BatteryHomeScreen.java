/*
 * Shows live battery readings above a fragment chosen by the "TYPE" intent extra. onCreate binds
 * the views, registers batteryReceiver for ACTION_BATTERY_CHANGED and commits one replace
 * transaction into the content container. Each battery broadcast then writes level, temperature
 * and capacity into the header, recomputes the estimated usage time through showUsageTime and may
 * start a background colour fade. The fade is guarded by transitionState, which the receiver and
 * onDestroy share. The back stack listener closes the screen once the back stack empties.
 */
package com.zenrivik.cleanupmaster.battery_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

public class BatteryHomeScreen extends AppCompatActivity implements View.OnClickListener {
    public String type = "";
    public Toolbar toolbar;
    public TextView batteryLevelText;
    public TextView batteryLevelUnitText, batteryText;
    @BindView(R.id.flBanner)
    public FrameLayout flBanner;
    public TextView temperatureText, voltageText, usageTimeText;
    public int transitionState = 0;     //0 - no colour transition started yet, 1 - transition already started

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_home_screen);
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state soon after registering, without waiting for the next change.
            this.registerReceiver(this.batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }

        batteryLevelText = findViewById(R.id.toolbar_battery_level);
        batteryLevelUnitText = findViewById(R.id.toolbar_battery_level_unit);
        batteryText = findViewById(R.id.text_batt);
        temperatureText = findViewById(R.id._temprature);
        voltageText = findViewById(R.id._batteryvoltage);
        usageTimeText = findViewById(R.id.tvbattery_usagetime);
        findViewById(R.id.linear_usage_time).setOnClickListener(this);
        adjustTextSizes();
        // The value selects at most one of the three branches below; a value matching none of them
        // commits no fragment transaction.
        type = getIntent().getStringExtra("TYPE");
        Log.e("---------TYPE", "" + type);

        // One transaction is shared by the three checks; since the TYPE strings differ, at most
        // one branch replaces the content and commits.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (type.equalsIgnoreCase("CHOOSE_BATTERY_PROFILE")) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText("Battery Profile");
            fragmentTransaction.replace(R.id.content_main_layout_battery, new ChooseProfileFragment());
            fragmentTransaction.commit();

        }
        if (type.equalsIgnoreCase("BATTERY_SAVER")) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText("Battery Maximizer");
            fragmentTransaction.replace(R.id.content_main_layout_battery, new BatterySaverSchedulerFragment());
            fragmentTransaction.commit();
        }
        if (type.equalsIgnoreCase("BATTERY_CUSTOM_SAVER")) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText("Custom Battery Saver");
            fragmentTransaction.replace(R.id.content_main_layout_battery, new CustomBatteryFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sizes are fixed shares of screen height: 13%, 5% and 4%. With 1920 px that gives 249, 96 and
     * 76 px after integer division. BaseActivity.displaymetrics is filled here when no screen has
     * filled it yet (a process started from the profile notification).
     */
    public final void adjustTextSizes() {
        if (BaseActivity.displaymetrics == null) {
            BaseActivity.displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displaymetrics);
        }

        batteryLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(batteryLevelText.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 13) / 100));

        batteryLevelUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(batteryLevelUnitText.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 5) / 100));

        batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(batteryText.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 4) / 100));

    }

    public final FragmentManager.OnBackStackChangedListener createBackStackListener() {
        FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                FragmentManager fragmentManager = BatteryHomeScreen.this.getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Zero entries means the last stacked entry was popped, so the activity
                    // finishes instead of staying on this screen.
                    int count = getSupportFragmentManager().getBackStackEntryCount();

                    if (count == 0) {
                        finish();
                        return;
                    }

                    // Otherwise the fragment at index count - 1 of the manager's fragment list
                    // gets onResume called directly; for example, with two entries left, index 1
                    // is refreshed.
                    Fragment fragment = fragmentManager.getFragments().get(count - 1);
                    fragment.onResume();
                }
            }
        };

        return listener;
    }


    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon, health and voltage reads discard their results; the voltage row shows the
            // capacity computed below instead.
            intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int mTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so integer division by 10 gives
            // whole degrees: 318 becomes 31 °C.
            int tempMain = mTemp / 10;
            try {
                (getBatteryLevelText(BatteryHomeScreen.this)).setText("" + level);
                (getTemperatureText(BatteryHomeScreen.this)).setText(tempMain + "\u00B0" + "C");
                // Capacity comes from Util rather than from the broadcast and is truncated to
                // whole mAh for display.
                int capacity = (int) Util.getBatteryCapacity(context);
                (getVoltageText(BatteryHomeScreen.this)).setText(capacity + " mAh");
                // Runs on every broadcast, so the estimate follows level changes and the current
                // results of the checks showUsageTime makes.
                refreshUsageTime(BatteryHomeScreen.this, level);

                // EXTRA_PLUGGED is 0 on battery power; any nonzero plug type takes the charging
                // branch.
                if (plugged == 0) {

                    // The gate lets only the first matching broadcast start a fade, so later
                    // updates on battery do not restart it; level 0 fits no band and leaves the
                    // state at 0.
                    if (getTransitionState(BatteryHomeScreen.this) == 0) {
                        if (level > 0 && level <= 20) {
                            // Each band sets the state before swapping backgrounds; for example,
                            // level 35 picks translate_b2o for both the top layer and the toolbar.
                            setTransitionState(BatteryHomeScreen.this, 1);
                            // setBackgroundResource installs a new drawable, and the casts below
                            // expect it to be a TransitionDrawable; startTransition(2000) runs the
                            // fade over two seconds.
                            findViewById(R.id.battey_top_layer).setBackgroundResource(R.drawable.translate_b2r);
                            toolbar.setBackgroundResource(R.drawable.translate_b2r);
                            ((TransitionDrawable) findViewById(R.id.battey_top_layer).getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);

                        } else if (level > 20 && level <= 50) {
                            setTransitionState(BatteryHomeScreen.this, 1);
                            findViewById(R.id.battey_top_layer).setBackgroundResource(R.drawable.translate_b2o);
                            toolbar.setBackgroundResource(R.drawable.translate_b2o);
                            ((TransitionDrawable) findViewById(R.id.battey_top_layer).getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);

                        } else if (level > 50 && level <= 80) {
                            setTransitionState(BatteryHomeScreen.this, 1);
                            findViewById(R.id.battey_top_layer).setBackgroundResource(R.drawable.translate_b2b);
                            toolbar.setBackgroundResource(R.drawable.translate_b2b);
                            ((TransitionDrawable) findViewById(R.id.battey_top_layer).getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);


                        } else if (level > 80 && level <= 100) {
                            setTransitionState(BatteryHomeScreen.this, 1);
                            findViewById(R.id.battey_top_layer).setBackgroundResource(R.drawable.translate_b2g);
                            toolbar.setBackgroundResource(R.drawable.translate_b2g);
                            ((TransitionDrawable) findViewById(R.id.battey_top_layer).getBackground()).startTransition(2000);
                            ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);

                        }

                    }
                } else {
                    // Charging: always fade to the green background
                    findViewById(R.id.battey_top_layer).setBackgroundResource(R.drawable.translate_b2g);
                    // Unlike the battery branch, this path is not gated by transitionState, so
                    // each broadcast while plugged in sets a new drawable and restarts the fade.
                    toolbar.setBackgroundResource(R.drawable.translate_b2g);
                    ((TransitionDrawable) findViewById(R.id.battey_top_layer).getBackground()).startTransition(2000);
                    ((TransitionDrawable) toolbar.getBackground()).startTransition(2000);

                }

            } catch (Exception e) {
                // A failure while writing views or reading capacity is logged and skips the rest
                // of that update.
                e.printStackTrace();
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        transitionState = 0;
        try {
            // Wrapped like the registration in onCreate: if registering failed, unregisterReceiver
            // throws IllegalArgumentException, which is logged here.
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors through which batteryReceiver reaches this screen's views and fade state
     * via an explicit instance.
     */
    public static TextView getBatteryLevelText(BatteryHomeScreen screen) {
        return screen.batteryLevelText;
    }

    public static TextView getTemperatureText(BatteryHomeScreen screen) {
        return screen.temperatureText;
    }

    public static TextView getVoltageText(BatteryHomeScreen screen) {
        return screen.voltageText;
    }

    public static int getTransitionState(BatteryHomeScreen screen) {
        return screen.transitionState;
    }

    /**
     * Returns the value it stored; the receiver ignores the result.
     */
    public static int setTransitionState(BatteryHomeScreen screen, int t) {
        screen.transitionState = t;
        return t;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    /**
     * Estimates remaining minutes as capacity / 350 × level, then cuts it by a percentage summed
     * from the checks: autosunc_check 5, vibration_check 4, wifi_check or internet_check 10, no
     * screen timeout 6, bluetooth_check 5, gps_check 15, so at most 45.
     */
    public final void showUsageTime(int level) {

        double batteryCapacity = Util.getBatteryCapacity(this);
        Log.e("capp", "" + batteryCapacity);
        double averageCapacity = 350;
        double multiplier = (batteryCapacity / averageCapacity) * level;
        double reduction = 0;

        if (CheckingStatus.autosunc_check(this)) {
            reduction = reduction + 5;
        }
        if (CheckingStatus.vibration_check(this)) {
            reduction = reduction + 4;
        }
        if (CheckingStatus.wifi_check(this) || CheckingStatus.internet_check(this)) {
            reduction = reduction + 10;
        }
        if (!CheckingStatus.isScreenTimeoutset(this)) {
            reduction = reduction + 6;
        }
        if (CheckingStatus.bluetooth_check(this)) {
            reduction = reduction + 5;
        }
        if (CheckingStatus.gps_check(this)) {
            reduction = reduction + 15;
        }

        // Example with 3000 mAh at level 50: 3000 / 350 × 50 ≈ 428.57 minutes; with only gps_check
        // true the cut is 15%, leaving 364.29 minutes, shown as 6h 4m.
        if (reduction > 0) {
            double reducedTime = (multiplier - (multiplier / 100 * reduction));
            int newHours = (int) (reducedTime / 60);
            int newMinutes = (int) (reducedTime % 60);
            usageTimeText.setText(newHours + "h " + newMinutes + "m");
        } else {
            int hour, min;
            // With no reduction the product is computed through a float and truncated; the same
            // 3000 mAh at level 50 gives 428 minutes, shown as 7h 8m.
            int totalMinutes = (int) ((float) (batteryCapacity / averageCapacity) * level);
            hour = totalMinutes / 60;
            min = totalMinutes % 60;
            usageTimeText.setText(hour + "h " + min + "m");

        }


    }

    /**
     * Static entry point for the receiver; it runs showUsageTime on the given instance.
     */
    public static void refreshUsageTime(BatteryHomeScreen screen, int level) {
        screen.showUsageTime(level);
    }

    @Override
    public void onResume() {
        super.onResume();
        // flBanner is bound by ButterKnife in onCreate, which runs before onResume, so the field
        // is already set here.
        AppUtils.checkBanner(flBanner);
    }
}
