/*
 * Runs one background scan per visit to this screen. onCreate publishes a fresh, empty
 * DuplicatesData through App before the task starts. The task then builds a sorted list off the
 * main thread and reports counts as it goes. onPostExecute attaches the list and hands over to the
 * next screen, while onDestroy cancels the task if the screen goes first.
 */
package com.zenrivik.cleanupmaster.duplicates;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.MountPoints;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.DuplicatesData;
import com.zenrivik.cleanupmaster.socialapp_gird.MediaList;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialMedia;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialmediaModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The step before DuplicatesScreen: loads the saved similar-photo settings, finds the photos on
 * the storage volumes and hashes them into a new App.duplicatesData, then opens DuplicatesScreen
 * (passing on NOTI_RESULT_BACK) and closes.
 */
public class DuplicacyMidSettings extends AppCompatActivity {
    public TextView statusText;
    public AsyncTask<Void, Integer, ArrayList<ImageDetail>> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicacy_mid_settings);
        statusText = findViewById(R.id.mid_status);
        // Reads the stored similarity settings before the scan starts.
        Util.setSavedPreferences(this);
        final DuplicatesData data = new DuplicatesData();
        // Replaced before the task runs, so a screen opened later never sees the previous scan's
        // list; imageList keeps whatever the new object holds until onPostExecute sets it.
        App.getInstance().duplicatesData = data;
        loadTask = new AsyncTask<Void, Integer, ArrayList<ImageDetail>>() {
            @Override
            protected ArrayList<ImageDetail> doInBackground(Void... voids) {
                SocialMedia photos = SocialmediaModule.newSocialMedia("Photos", MediaList.MediaType.IMAGES);
                // Every volume root is scanned into the same Photos entry, so files from all
                // volumes end up in its first content list.
                for (String root : MountPoints.returnMountPOints()) {
                    SocialmediaModule.scan(photos, new File(root));
                }
                ArrayList<ImageDetail> images = new ArrayList<>();
                for (File file : photos.arrContents.get(0).files) {
                    // Checked per file because cancel(true) from onDestroy only interrupts;
                    // AsyncTask then passes the partial list to onCancelled instead of
                    // onPostExecute, so no screen is opened.
                    if (isCancelled()) {
                        return images;
                    }
                    // Files that cannot be decoded give null and are skipped, so the progress
                    // count covers only hashed photos.
                    ImageDetail detail = DuplicacyUtil.getImageDetail(file);
                    if (detail != null) {
                        images.add(detail);
                        publishProgress(images.size());
                    }
                }
                // In time order, so photos taken together meet in the grouping pass.
                Collections.sort(images, new Comparator<ImageDetail>() {
                    @Override
                    public int compare(ImageDetail first, ImageDetail second) {
                        return Long.compare(first.time, second.time);
                    }
                });
                return images;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the number of photos hashed so far, e.g. 42 after the 42nd
                // decodable file.
                statusText.setText(getString(R.string.mid_photos_found, values[0]));
            }

            @Override
            protected void onPostExecute(ArrayList<ImageDetail> images) {
                data.imageList = images;
                // The caller's flag is passed on, and it becomes false when the caller did not
                // send it.
                startActivity(new Intent(DuplicacyMidSettings.this, DuplicatesScreen.class)
                        .putExtra("NOTI_RESULT_BACK", getIntent().getBooleanExtra("NOTI_RESULT_BACK", false)));
                finish();
            }
        };
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
