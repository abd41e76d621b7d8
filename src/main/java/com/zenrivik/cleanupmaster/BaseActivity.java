package com.zenrivik.cleanupmaster;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen activities. It records the screen metrics that the layouts are sized
 * from, and is a click listener whose default does nothing.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by every screen, filled in onCreate of any BaseActivity.
     */
    public static DisplayMetrics displaymetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced on every onCreate rather than refilled, so a reference kept from before still
        // holds the old metrics.
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }

    /**
     * The default ignores clicks; subclasses override it.
     */
    @Override
    public void onClick(View v) {
    }
}
