/*
 * Settings screen for the similar-photo scan. A single helper sets up each of the three seek bars
 * and maps a 0-based bar position to a 1-based value. The save handler reads the three bars back
 * and stores them in GlobalData and SharedPrefUtil. It then replaces this screen with the scanning
 * screen.
 */
package com.zenrivik.cleanupmaster.duplicates;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;

/**
 * Similar-photo settings: similarity level (1-100), tolerated hash distance (1-32 bits) and time
 * window (1-120 minutes). Save stores them under the keys Util.setSavedPreferences reads and
 * scans again through DuplicacyMidSettings.
 */
public class DuplicateSetttings extends AppCompatActivity {
    public SeekBar levelBar;
    public SeekBar distBar;
    public SeekBar timeBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_settings);
        levelBar = setupBar(R.id.seek_level, R.id.tv_level, 100, GlobalData.duplicacyLevel);
        distBar = setupBar(R.id.seek_dist, R.id.tv_dist, 32, GlobalData.duplicacyDist);
        timeBar = setupBar(R.id.seek_time, R.id.tv_time, 120, GlobalData.duplicacyTime);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is 0-based, so adding 1 gives the value shown; a level bar at position
                // 99 saves 100.
                GlobalData.duplicacyLevel = levelBar.getProgress() + 1;
                GlobalData.duplicacyDist = distBar.getProgress() + 1;
                GlobalData.duplicacyTime = timeBar.getProgress() + 1;
                SharedPrefUtil prefs = new SharedPrefUtil(DuplicateSetttings.this);
                prefs.saveInt("DUPLICACY_LEVEL", GlobalData.duplicacyLevel);
                prefs.saveInt("DUPLICACY_DIST", GlobalData.duplicacyDist);
                prefs.saveInt("DUPLICACY_TIME", GlobalData.duplicacyTime);
                // Opening DuplicacyMidSettings runs a fresh scan with the new values, and finish
                // removes this screen from the back stack.
                startActivity(new Intent(DuplicateSetttings.this, DuplicacyMidSettings.class));
                finish();
            }
        });
    }

    /**
     * A bar for values 1..max, its label showing the value.
     */
    public final SeekBar setupBar(int barId, int labelId, int max, int value) {
        SeekBar bar = findViewById(barId);
        final TextView label = findViewById(labelId);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The bar runs from 0 to max-1 so that its positions map to 1..max; for time, 0..119
        // stands for 1..120 minutes.
        bar.setMax(max - 1);
        // The stored value is clamped into 1..max before the shift, e.g. on the time bar a saved 0
        // shows as 1 and a saved 150 shows as 120.
        bar.setProgress(Math.max(1, Math.min(max, value)) - 1);
        // Set directly as well, because the listener is not called when setProgress leaves the
        // position unchanged, e.g. for a value of 1 the bar stays at 0.
        label.setText(String.valueOf(bar.getProgress() + 1));
        return bar;
    }
}
