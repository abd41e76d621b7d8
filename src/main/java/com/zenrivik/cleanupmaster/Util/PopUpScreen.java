package com.zenrivik.cleanupmaster.Util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.R;

/**
 * Translucent hint shown over a system settings page. It shows the "MSG" extra and closes on any
 * tap, uncovering the page underneath.
 */
public class PopUpScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up_screen);
        ((TextView) findViewById(R.id.popup_msg)).setText("" + getIntent().getStringExtra("MSG"));
        // The listener sits on the root layout, so a tap anywhere closes the hint.
        findViewById(R.id.popup_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
