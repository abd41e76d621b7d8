package com.zenrivik.cleanupmaster.notificationcleaner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.R;

/**
 * A translucent hint shown over a system settings page: it shows the "PERM_TEXT" extra and closes
 * on a tap, leaving the settings page and the screen that opened it as they were.
 */
public class SettingOverlayScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_overlay);
        ((TextView) findViewById(R.id.tv_perm_text)).setText(getIntent().getStringExtra("PERM_TEXT"));
        findViewById(R.id.setting_overlay_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
