/*
 * Full-screen viewer for one photo. The caption comes straight from the INFO extra, and Glide
 * loads the file named by PATH into the image view.
 */
package com.zenrivik.cleanupmaster.duplicates;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenrivik.cleanupmaster.R;

import java.io.File;

/**
 * Shows one photo (extra PATH) full screen with its details (extra INFO).
 */
public class ImageViewerScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ((TextView) findViewById(R.id.viewer_info)).setText(getIntent().getStringExtra("INFO"));
        // Joining with an empty string turns a missing PATH into the text null; that names no
        // file, so the broken-thumbnail error image is shown.
        Glide.with(this).load(new File("" + getIntent().getStringExtra("PATH")))
                .placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb)
                .into((ImageView) findViewById(R.id.viewer_img));
    }
}
