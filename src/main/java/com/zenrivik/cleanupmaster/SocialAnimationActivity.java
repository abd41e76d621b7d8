/*
 * A background task checks each entry of SOCIAL_APPS and skips apps that are not installed. For
 * each installed app it scans every listed folder under every mount point into one SocialMedia.
 * onPostExecute stores the module on the App singleton, and confirmClean later reads it back from
 * there. Check boxes select or clear all of an app's media, and the selected total drives both the
 * label and whether cleaning may start. showResult forwards NOTI_RESULT_BACK from this screen's
 * own intent.
 */
package com.zenrivik.cleanupmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.Util.MountPoints;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.socialapp_gird.MediaList;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialMedia;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialmediaModule;

import java.io.File;

/**
 * Social-app cleaner: scans the media folders of the installed social apps into App.socialModule,
 * lists each app with its media size to select, and deletes the selected apps' media. It ends in
 * the result screen with TYPE SOCIAL: the size recovered, no_social_app when none of the apps is
 * installed, or msg_social when they hold no media.
 */
public class SocialAnimationActivity extends AppCompatActivity {
    /** Package, name, then media folders relative to a storage root. */
    public static final String[][] SOCIAL_APPS = {
            {"com.whatsapp", "WhatsApp", "WhatsApp/Media", "Android/media/com.whatsapp/WhatsApp/Media"},
            {"org.telegram.messenger", "Telegram", "Telegram", "Android/media/org.telegram.messenger/Telegram"},
            {"com.instagram.android", "Instagram", "Pictures/Instagram", "Movies/Instagram"},
            {"com.facebook.katana", "Facebook", "Pictures/Facebook", "Movies/Facebook"},
            {"com.facebook.orca", "Messenger", "Pictures/Messenger", "Movies/Messenger"},
            {"com.viber.voip", "Viber", "viber/media"}};

    /**
     * Rows are added here only after a scan that found media, one row per installed app.
     */
    public LinearLayout appsLayout;
    public TextView statusText;
    public TextView selectedText;
    /**
     * Kept so that onDestroy can cancel a scan that is still running.
     */
    public AsyncTask<Void, String, SocialmediaModule> scanTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_animation);
        appsLayout = findViewById(R.id.social_list);
        statusText = findViewById(R.id.social_status);
        selectedText = findViewById(R.id.social_selected);
        findViewById(R.id.social_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClean();
            }
        });
        final PackageManager packageManager = getPackageManager();
        scanTask = new AsyncTask<Void, String, SocialmediaModule>() {
            @Override
            protected SocialmediaModule doInBackground(Void... voids) {
                SocialmediaModule module = new SocialmediaModule();
                for (String[] app : SOCIAL_APPS) {
                    try {
                        // Only the exception matters here: a missing package skips the app
                        // entirely, so arrSocialMedia holds installed apps only.
                        packageManager.getPackageInfo(app[0], 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    // Passes the app's name to onProgressUpdate, which runs on the UI thread and
                    // updates the status line.
                    publishProgress(app[1]);
                    SocialMedia media = SocialmediaModule.newSocialMedia(app[1], MediaList.MediaType.IMAGES,
                            MediaList.MediaType.VIDEOS, MediaList.MediaType.AUDIO, MediaList.MediaType.DOCUMENTS);
                    for (String root : MountPoints.returnMountPOints()) {
                        // Entries from index 2 onward are folders, and each is tried under every
                        // mount point; Viber has one such folder and the other apps have two.
                        for (int i = 2; i < app.length; i++) {
                            SocialmediaModule.scan(media, new File(root, app[i]));
                        }
                    }
                    module.arrSocialMedia.add(media);
                }
                return module;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                statusText.setText(getString(R.string.social_scanning, values[0]));
            }

            @Override
            protected void onPostExecute(SocialmediaModule module) {
                // Stored before branching, so confirmClean finds the module even though it reads
                // App rather than this task's result.
                App.getInstance().socialModule = module;
                // An empty list means no listed app is installed, and a non-empty list with a
                // total of 0 means the installed apps hold no media.
                if (module.arrSocialMedia.isEmpty()) {
                    showResult(getString(R.string.no_social_app));
                } else if (module.totalSize() == 0) {
                    showResult(getString(R.string.msg_social));
                } else {
                    showApps(module);
                }
            }
        };
        scanTask.execute();
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so a scan that finishes late
            // cannot touch a destroyed activity.
            scanTask.cancel(true);
        }
        super.onDestroy();
    }

    public final void showApps(final SocialmediaModule module) {
        statusText.setText(getString(R.string.social_found, Util.convertBytes(module.totalSize())));
        for (final SocialMedia media : module.arrSocialMedia) {
            View row = LayoutInflater.from(this).inflate(R.layout.social_item, appsLayout, false);
            ((TextView) row.findViewById(R.id.social_name)).setText(media.name);
            ((TextView) row.findViewById(R.id.social_size)).setText(Util.convertBytes(SocialmediaModule.totalSize(media)));
            ((CheckBox) row.findViewById(R.id.social_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each app has one check box, which selects or clears all of that app's media
                    // at once before the selected total is redrawn.
                    if (isChecked) {
                        media.selectAll();
                    } else {
                        media.unSelectAll();
                    }
                    updateSelectedText(module);
                }
            });
            appsLayout.addView(row);
        }
        // Shows the selection as it stands right after the scan, before any box is touched.
        updateSelectedText(module);
    }

    public final void updateSelectedText(SocialmediaModule module) {
        selectedText.setText(getString(R.string.social_selected, Util.convertBytes(module.selectedSize())));
    }

    public final void confirmClean() {
        final SocialmediaModule module = App.getInstance().socialModule;
        // A null module means the scan hasn't finished, and a zero selection means there is
        // nothing to delete; either way only a toast is shown.
        if (module == null || module.selectedSize() == 0) {
            Toast.makeText(this, R.string.social_select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        // The positive button deletes and moves on to the result screen; the negative button has
        // no listener, so it only closes the dialog and keeps the selection.
        new AlertDialog.Builder(this)
                .setMessage(R.string.social_scanning_txt)
                .setPositiveButton(R.string.social_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result screen gets the byte count that deleteSelected reports,
                        // formatted, not the selection size computed earlier.
                        showResult(Util.convertBytes(module.deleteSelected(SocialAnimationActivity.this)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void showResult(String data) {
        startActivity(new Intent(this, CpuCoolerResultActivity.class)
                .putExtra("TYPE", "SOCIAL")
                .putExtra("DATA", data)
                .putExtra("NOTI_RESULT_BACK", getIntent().getBooleanExtra("NOTI_RESULT_BACK", false)));
        // Finishing drops this screen from the back stack, so back from the result screen does not
        // return here.
        finish();
    }
}
