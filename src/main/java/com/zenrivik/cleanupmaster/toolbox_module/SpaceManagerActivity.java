/*
 * Scans every mount point in a background AsyncTask into one SocialMedia that has a list for each
 * MediaType. The result is stored in App.spaceManagerModule, which FilesGridScreen reads. It then
 * rebuilds one row per category showing the file count and total size. A tap opens FilesGridScreen
 * with the category's ordinal. The scan runs on create and again on each restart, and a newer scan
 * or onDestroy cancels the task still running, so only the latest result reaches the screen.
 */
package com.zenrivik.cleanupmaster.toolbox_module;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.MountPoints;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.socialapp_gird.MediaList;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialMedia;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialmediaModule;

import java.io.File;

/**
 * Storage overview: scans the volumes into App.spaceManagerModule and lists each category (images,
 * videos, audio, documents, large files) with its size; a category opens FilesGridScreen. With
 * extra FROM=TB the large files open as soon as the first scan ends. The scan runs again on each
 * return, so deleted files leave the totals.
 */
public class SpaceManagerActivity extends AppCompatActivity {
    public LinearLayout categoriesLayout;
    public TextView statusText;
    /**
     * Cleared once it has been used, so the rescan that runs on return does not open the large
     * files again.
     */
    public boolean openLargeFiles;
    /**
     * The running scan, kept so that a new scan or onDestroy can cancel it.
     */
    public AsyncTask<Void, Void, SocialmediaModule> scanTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_manager);
        categoriesLayout = findViewById(R.id.sm_categories);
        statusText = findViewById(R.id.sm_status);
        openLargeFiles = "TB".equals(getIntent().getStringExtra("FROM"));
        // Used space is total minus available on the primary external storage. With 64 GB total
        // and 20 GB available, the line shows 44 GB of 64 GB.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        ((TextView) findViewById(R.id.sm_storage)).setText(getString(R.string.sm_storage,
                Util.convertBytes(stat.getTotalBytes() - stat.getAvailableBytes()), Util.convertBytes(stat.getTotalBytes())));
        findViewById(R.id.sm_similar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the duplicates screen starts.
                GlobalData.fromSpacemanager = true;
                startActivity(new Intent(SpaceManagerActivity.this, DuplicacyMidSettings.class));
            }
        });
        scan();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen, for example after deleting files in
        // FilesGridScreen.
        scan();
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            // A cancelled AsyncTask never calls onPostExecute, so no views are touched after the
            // screen is gone.
            scanTask.cancel(true);
        }
        super.onDestroy();
    }

    public final void scan() {
        // Only the newest task can store its module; the cancelled one's result is dropped.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        statusText.setVisibility(View.VISIBLE);
        scanTask = new AsyncTask<Void, Void, SocialmediaModule>() {
            @Override
            protected SocialmediaModule doInBackground(Void... voids) {
                // Every MediaType gets a list, so a file of 10 MB or more is listed both under its
                // own type and under large files.
                SocialMedia storage = SocialmediaModule.newSocialMedia("Storage", MediaList.MediaType.values());
                // All mount points are scanned into the same SocialMedia, so each category sums
                // over all volumes.
                for (String root : MountPoints.returnMountPOints()) {
                    SocialmediaModule.scan(storage, new File(root));
                }
                SocialmediaModule module = new SocialmediaModule();
                module.arrSocialMedia.add(storage);
                return module;
            }

            @Override
            protected void onPostExecute(SocialmediaModule module) {
                // Stored before the rows are built and before any grid opens, because
                // FilesGridScreen reads it from App.
                App.getInstance().spaceManagerModule = module;
                statusText.setVisibility(View.GONE);
                showCategories(module.arrSocialMedia.get(0));
                if (openLargeFiles) {
                    openLargeFiles = false;
                    // LARGE_FILES is passed as its ordinal, the key FilesGridScreen uses to find
                    // the list.
                    openCategory(MediaList.MediaType.LARGE_FILES.ordinal());
                }
            }
        };
        scanTask.execute();
    }

    public final void showCategories(SocialMedia storage) {
        // Removes the rows from the previous scan before adding the new ones.
        categoriesLayout.removeAllViews();
        String[] names = getResources().getStringArray(R.array.media_types);
        // Rows follow the order of arrContents, which here is the order of MediaType.values().
        for (final MediaList list : storage.arrContents) {
            View row = LayoutInflater.from(this).inflate(R.layout.space_manager_item, categoriesLayout, false);
            ((TextView) row.findViewById(R.id.item_name)).setText(names[list.mediaType.ordinal()]);
            ((TextView) row.findViewById(R.id.item_size)).setText(getString(R.string.sm_category_size,
                    list.files.size(), Util.convertBytes(list.totalSize())));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(list.mediaType.ordinal());
                }
            });
            categoriesLayout.addView(row);
        }
    }

    public final void openCategory(int type) {
        // FilesGridScreen reads TYPE as an int ordinal.
        startActivity(new Intent(this, FilesGridScreen.class).putExtra("TYPE", type));
    }
}
