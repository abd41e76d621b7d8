/*
 * Lists the user's installed apps, backs chosen ones up as APK copies plus PNG icons in a backup
 * folder on primary external storage, lists those archived APKs for reinstalling or deleting, and
 * sorts movable apps into two lists whose rows open the system app settings. onResume calls
 * loadAppsAsync, which fills installedApps and movableApps on a background thread and then shows
 * the installed tab. The three tab buttons swap one shared ListView, one action-button pair and
 * the move layout between modes. The text on the two action buttons, "BACKUP"/"UNINSTALL" or
 * "RESTORE"/"DELETE", decides what they do, so a tab method must set it before they are clicked.
 * Each item's ischecked flag, toggled by row taps, is the selection that backup, restore,
 * uninstall and delete read.
 */
package com.zenrivik.cleanupmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.PopUpScreen;
import com.zenrivik.cleanupmaster.Util.RuntimePermissionsActivity;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;
import com.zenrivik.cleanupmaster.model.RestoreWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as the click listener for the three tab buttons and both action buttons. Permission
 * requests go through the inherited requestAppPermissions, and results come back through
 * onPermissionsGranted or onRequestPermissionsResult.
 */
public class AppManagerScreen extends RuntimePermissionsActivity implements View.OnClickListener {
    /**
     * Resolves the package's publicSourceDir through the package manager and returns that file's
     * length in bytes. It throws NameNotFoundException when the package is not installed.
     * File.length returns 0 when the path cannot be read.
     */
    public static long getApkSize(Context context, String packagename) throws PackageManager.NameNotFoundException {
        File apk = new File(context.getPackageManager().getApplicationInfo(packagename, 0).publicSourceDir);
        return apk.length();
    }

    /**
     * These are copied from the shared display metrics by initDisplayMetrics. onCreate calls that
     * first because bindViews sizes the toggles from screenWidth and layoutViews sizes the list
     * from screenHeight.
     */
    int screenHeight, screenWidth;
    private LinearLayout topLayout;
    /**
     * Set to this in onCreate, onResume and onPermissionsGranted. It is used for package-manager
     * lookups, dialogs and starting activities, including from the background load thread.
     */
    Context activityContext;
    /**
     * Refilled in place by loadBackupFiles from the .apk files in the backup folder. The restore
     * adapter holds this same list, so its ischecked flags are the restore and delete selection.
     */
    private ArrayList<RestoreWrapper> backupFiles = new ArrayList<RestoreWrapper>();
    private Button backupTabButton;
    private Button restoreTabButton;

    private ImageView permissionCloseButton;

    private ListView appListView;
    private boolean externalStorageFlag;
    private Button primaryActionButton, secondaryActionButton;
    private TextView noAppsText;
    /**
     * Free bytes on the first writable card directory that measureSdCardSpace finds. backupApps
     * resets it to 0 first, because the probe leaves it untouched when no card directory exists.
     */
    private long availableBytes = 0;
    /**
     * Replaced as a whole list on the background thread by loadInstalledApps. It is null until the
     * first load finishes, so the tab methods that loop over it need that load done.
     */
    private ArrayList<PackageInfoStruct> installedApps;
    private LinearLayout buttonLayout;
    private ProgressDialog processDialog;
    /**
     * Read from the NOTI_RESULT_BACK extra. When true, Back starts HomeActivity instead of
     * finishing this screen.
     */
    private boolean openedFromNotification;
    /**
     * Guards loadAppsAsync against starting a second load while one is running. onPreExecute sets
     * it and onPostExecute clears it, both on the main thread, so onResume and
     * onPermissionsGranted never overlap loads.
     */
    private boolean reloading = false;
    /**
     * Bound by ButterKnife.bind in onCreate and handed to AppUtils.checkBanner on every resume.
     */
    @BindView(R.id.flBanner) FrameLayout flBanner;
    private Button moveTabButton;
    /**
     * Holds the installed apps whose installLocation is 0, collected by splitAppsByStorage.
     * showMoveTab splits it into appsOnInternal and appsOnSdCard.
     */
    private ArrayList<PackageInfoStruct> movableApps = new ArrayList<PackageInfoStruct>();
    private ArrayList<PackageInfoStruct> appsOnSdCard = new ArrayList<PackageInfoStruct>();
    /**
     * Overlay that is shown until storage permission is present. Its touch listener returns true
     * so touches do not reach the views beneath it.
     */
    private RelativeLayout permissionLayout;


    /**
     * Copies ins to opts/appname.apk, creating opts if needed. An existing file with that name is
     * overwritten. Returns false when the copy did not finish; both streams are then closed and any
     * partial copy is removed.
     */
    public boolean copyFile(String ins, String opts, String appname) {
        int c;
        // With opts "/sdcard/backup" and appname "Notes" this gives "/sdcard/backup/Notes.apk".
        // The caller passes a name already adjusted by resolveBackupName.
        String outs = opts + "/" + appname + ".apk";
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            File folder = new File(opts);
            if (!folder.exists()) {
                // The mkdirs result is not checked. If the folder still cannot be made, the
                // FileOutputStream constructor throws and the catch returns false.
                folder.mkdirs();
            }
            fi = new FileInputStream(ins);
            fo = new FileOutputStream(outs);
            // read returns the number of bytes it filled, or -1 at the end. Writing only c bytes
            // keeps stale buffer contents out of the last chunk. A 2,500-byte APK is copied as
            // 1,024 + 1,024 + 452 bytes.
            byte[] buffer = new byte[1024];
            while ((c = fi.read(buffer)) != -1) {
                fo.write(buffer, 0, c);
            }
            fi.close();
            fo.flush();
            fo.close();
            return true;
        } catch (Exception e) {
            try {
                if (fi != null) fi.close();
                if (fo != null) fo.close();
            } catch (IOException ignored) {
            }
            // fo is non-null only once the output file has been opened, which creates or truncates
            // it. A failure while opening the input therefore leaves any earlier backup with that
            // name untouched.
            if (fo != null) new File(outs).delete();
            return false;
        }

    }

    /**
     * Container for the move tab. showMoveTab sets its height and visibility, and the other two
     * tabs hide it.
     */
    LinearLayout moveLayout;

    /**
     * Movable apps not flagged as on external storage. Their rows go into externalMoveContainer,
     * the list of apps that can go to the SD card.
     */
    private ArrayList<PackageInfoStruct> appsOnInternal = new ArrayList<PackageInfoStruct>();
    private ArrayList<PackageInfoStruct> externalRowItems = new ArrayList<>();
    private ArrayList<PackageInfoStruct> internalRowItems = new ArrayList<>();


    /**
     * A new dialog is created on each loadAppsAsync call. It can be cancelled by the user, but
     * cancelling only hides it while the task keeps running.
     */
    ProgressDialog loadingDialog;
    LinearLayout externalMoveContainer, internalMoveContainer;
    ToggleButton externalMoveToggle, internalMoveToggle;
    CardView externalMoveCard, internalMoveCard;
    RelativeLayout parentLayout;

    /**
     * Set by splitAppsByStorage on the background thread and read in the next load's onPreExecute.
     * onPreExecute runs before doInBackground, so it sees the result of the previous load, which
     * is false on the first one.
     */
    private boolean hasAppOnSdCard;
    private long progressCounter;
    private volatile boolean loading;

    /**
     * Rebuilds both move containers with one inflated row per app, from appsOnInternal and
     * appsOnSdCard as showMoveTab last filled them. It touches views, so it must run on the main
     * thread. getApplicationIcon throws NameNotFoundException for a package that has since
     * disappeared, and that ends the rebuild with only the rows added so far; showMoveTab catches
     * it.
     */
    private void populateMoveLists() throws Exception {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        externalRowItems.clear();
        internalRowItems.clear();

        // Clearing the containers first keeps repeated visits to the move tab from stacking
        // duplicate rows.
        externalMoveContainer.removeAllViews();
        internalMoveContainer.removeAllViews();

        for (int i = 0; i < appsOnInternal.size(); i++) {

            View view = inflater.inflate(R.layout.dynamic_movelayout, null);
            // The index is copied into a final local so each listener keeps its own row. The
            // listener reads appsOnInternal at click time, so the index refers to whatever the
            // list holds when the row is tapped.
            final int position = i;

            TextView nametxt = (TextView) view.findViewById(R.id.appitem_name);
            ImageView image = (ImageView) view.findViewById(R.id.appitem_image);

            // For apps on internal storage, only the name text is clickable. The SD-card rows
            // below put the listener on the whole row.
            nametxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the system details page for the package and then starts
                        // PopUpScreen with a hint telling the user which button moves the app.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:"
                                + appsOnInternal.get(position).pname));
                        startActivity(intent);

                        Intent cintent = new Intent(activityContext, PopUpScreen.class);
                        cintent.putExtra("MSG", "Tap on move to SD Card to move app");
                        startActivity(cintent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);

                        Intent cintent = new Intent(activityContext, PopUpScreen.class);
                        cintent.putExtra("MSG", "Tap on move to SD Card to move app");
                        startActivity(cintent);
                    }
                }
            });

            nametxt.setText(appsOnInternal.get(i).appname);
            image.setImageDrawable(activityContext.getPackageManager().getApplicationIcon(appsOnInternal.get(i).pname));

            // Rows for apps on internal storage go into externalMoveContainer, and rows for
            // SD-card apps go into internalMoveContainer. Each container is named for where its
            // apps can be moved to.
            externalMoveContainer.addView(view);
        }

        for (int i = 0; i < appsOnSdCard.size(); i++) {

            View view = inflater.inflate(R.layout.dynamic_movelayout, null);
            TextView nametxt = (TextView) view.findViewById(R.id.appitem_name);
            ImageView image = (ImageView) view.findViewById(R.id.appitem_image);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:"
                                + appsOnSdCard.get(position).pname));
                        startActivity(intent);

                        Intent cintent = new Intent(activityContext, PopUpScreen.class);
                        cintent.putExtra("MSG", "Tap on move to internal to move app");
                        startActivity(cintent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);

                        Intent cintent = new Intent(activityContext, PopUpScreen.class);
                        cintent.putExtra("MSG", "Tap on move to internal to move app");
                        startActivity(cintent);
                    }
                }
            });

            nametxt.setText(appsOnSdCard.get(i).appname);

            image.setImageDrawable(activityContext.getPackageManager().getApplicationIcon(appsOnSdCard.get(i).pname));

            internalMoveContainer.addView(view);
        }


    }

    /**
     * Runs on the load thread right after loadInstalledApps. It clears the three lists and sets
     * hasAppOnSdCard when any installed app carries the external-storage flag. It also collects
     * the apps with installLocation 0. appsOnSdCard and appsOnInternal stay empty until
     * showMoveTab refills them. The returned list is movableApps itself, not a copy.
     */
    private ArrayList<PackageInfoStruct> splitAppsByStorage() {

        movableApps.clear();
        appsOnSdCard.clear();
        appsOnInternal.clear();
        hasAppOnSdCard = false;

        for (int i = 0; i < installedApps.size(); i++) {
            try {
                // isInstalledOnSdCard already handles an unknown package by returning false. This
                // catch covers any other exception, so one bad entry does not stop the scan.
                if (isInstalledOnSdCard(installedApps.get(i).pname)) {
                    hasAppOnSdCard = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Installed location and movability are checked apart. An app can set hasAppOnSdCard
            // without being added to movableApps.
            if (installedApps.get(i).installLocation == 0) {
                movableApps.add(installedApps.get(i));
            }


        }

        return movableApps;
    }

    /**
     * The layout must be set before ButterKnife.bind and any findViewById. initDisplayMetrics must
     * come before bindViews and layoutViews because both size views from the screen. No app data
     * is loaded here, because onResume, which always follows onCreate, starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager_screen);
        ButterKnife.bind(this);
        activityContext = this;
        initDisplayMetrics();
        // The screen is kept on only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar((androidx.appcompat.widget.Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        readNotificationFlag();
        setClickListeners();
        layoutViews();
        // Returning true consumes every touch on the permission overlay, so the tabs and list
        // under it cannot be used while it is visible.
        permissionLayout
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, Back starts HomeActivity instead of finishing, so the
        // user lands in the app rather than leaving it.
        if (openedFromNotification) {
            startActivity(new Intent(activityContext, HomeActivity.class));
        } else {
            Log.e("GAME", "SIMPLE TEST");
            finish();
        }
    }

    /**
     * Tries each listed directory name under /mnt/, then /storage/, then /storage/emulated, and
     * stops at the first one that exists and is writable. It sets availableBytes to available
     * blocks times block size. For example, 250,000 free blocks of 4,096 bytes give 1,024,000,000.
     * When no candidate matches, availableBytes keeps its previous value.
     */
    private void measureSdCardSpace() {
        String strSDCardPath = null;

        String exDirs[] = { "MicroSD", "external_SD", "sdcard1", "ext_card",
                "external_sd", "ext_sd", "external", "extSdCard",
                "externalSdCard" };
        List<String> exDirPol = Arrays.asList(exDirs);

        for (String dirStr : exDirPol) {
            File extD = new File("/mnt/", dirStr);
            if (extD.isDirectory() && extD.canWrite()) {
                strSDCardPath = extD.getAbsolutePath();

                break;
            }

            extD = new File("/storage/", dirStr);
            if (extD.isDirectory() && extD.canWrite()) {
                strSDCardPath = extD.getAbsolutePath();

                break;
            }

            extD = new File("/storage/emulated", dirStr);
            if (extD.isDirectory() && extD.canWrite()) {
                strSDCardPath = extD.getAbsolutePath();

                break;
            }
        }

        if (strSDCardPath != null) {

            StatFs exioTestFS = new StatFs(strSDCardPath);
            long totalSpace = exioTestFS.getBlockSizeLong()
                    * exioTestFS.getBlockCountLong();
            availableBytes = exioTestFS.getAvailableBlocksLong() * exioTestFS.getBlockSizeLong();
        }

    }

    /**
     * Runs on the load thread. It swaps in whatever AppDetails.getInstalledUserApps returns, which
     * drops every earlier ischecked selection.
     */
    private void loadInstalledApps() {

        installedApps = new AppDetails(activityContext)
                .getInstalledUserApps();
    }

    /**
     * Looks up every view the screen uses and sets up the collapse behaviour of the two move
     * sections. The toggles are sized to 3% of the screen width on each side, so a 1080-pixel-wide
     * screen gives 3240 / 100 = 32 pixels. Both toggles share one LayoutParams object.
     */
    private void bindViews() {
        permissionLayout = (RelativeLayout) findViewById(R.id.hiddenpermissionlayout);

        permissionCloseButton = (ImageView) findViewById(R.id.permission_close_btn);
        noAppsText = (TextView) findViewById(R.id.textview_NOAPPS);
        appListView = (ListView) findViewById(R.id.listviewapps);
        backupTabButton = (Button) findViewById(R.id.bachuptab);
        restoreTabButton = (Button) findViewById(R.id.restoretab);
        moveTabButton = (Button) findViewById(R.id.movetab);
        primaryActionButton = (Button) findViewById(R.id.app_btn1);
        secondaryActionButton = (Button) findViewById(R.id.app_btn2);
        topLayout = (LinearLayout) findViewById(R.id.appmanager_toplayout);
        moveLayout = (LinearLayout) findViewById(R.id.layout_move);
        externalMoveContainer = (LinearLayout) findViewById(R.id.dynamic_layout_external);
        internalMoveContainer = (LinearLayout) findViewById(R.id.dynamic_layout_internal);
        externalMoveToggle = (ToggleButton) findViewById(R.id.togglemoveext);
        internalMoveToggle = (ToggleButton) findViewById(R.id.toggle_moveint);
        externalMoveCard = (CardView) findViewById(R.id.togglecvext);
        internalMoveCard = (CardView) findViewById(R.id.togglecv);
        parentLayout = (RelativeLayout) findViewById(R.id.appmanager_parent);
        LinearLayout.LayoutParams toggleparams = (LinearLayout.LayoutParams) externalMoveToggle.getLayoutParams();
        toggleparams.width = (screenWidth * 3) / 100;
        toggleparams.height = (screenWidth * 3) / 100;
        externalMoveToggle.setLayoutParams(toggleparams);
        internalMoveToggle.setLayoutParams(toggleparams);
        buttonLayout = (LinearLayout) findViewById(R.id.btnlayout);

        // Each move section can be opened or closed from both its card and its toggle, and the two
        // listeners do the same thing. A checked toggle marks a collapsed section.
        externalMoveCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing to list, a toast is shown and the section's visibility is left
                // unchanged.
                if (appsOnInternal.size() == 0) {
                    Toast.makeText(AppManagerScreen.this,
                            "No apps to move to SD card.", Toast.LENGTH_SHORT)
                            .show();
                } else if (externalMoveContainer.getVisibility() == View.GONE) {
                    externalMoveContainer.setVisibility(View.VISIBLE);
                    externalMoveToggle.setChecked(false);
                } else {
                    externalMoveContainer.setVisibility(View.GONE);
                    externalMoveToggle.setChecked(true);
                }

            }
        });

        externalMoveToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appsOnInternal.size() == 0) {
                    Toast.makeText(AppManagerScreen.this,
                            "No apps to move to SD card.", Toast.LENGTH_SHORT)
                            .show();
                } else if (externalMoveContainer.getVisibility() == View.GONE) {
                    externalMoveContainer.setVisibility(View.VISIBLE);
                    externalMoveToggle.setChecked(false);
                } else {
                    externalMoveContainer.setVisibility(View.GONE);
                    externalMoveToggle.setChecked(true);
                }

            }
        });

        // Same open-and-close logic as the SD-card section, driven by appsOnSdCard and
        // internalMoveContainer.
        internalMoveCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appsOnSdCard.size() == 0) {
                    Toast.makeText(AppManagerScreen.this,
                            "No apps to move to internal storage.",
                            Toast.LENGTH_SHORT).show();
                } else if (internalMoveContainer.getVisibility() == View.GONE) {
                    internalMoveContainer.setVisibility(View.VISIBLE);
                    internalMoveToggle.setChecked(false);
                } else {
                    internalMoveContainer.setVisibility(View.GONE);
                    internalMoveToggle.setChecked(true);
                }

            }
        });

        internalMoveToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appsOnSdCard.size() == 0) {
                    Toast.makeText(AppManagerScreen.this,
                            "No apps to move to internal storage.",
                            Toast.LENGTH_SHORT).show();
                } else if (internalMoveContainer.getVisibility() == View.GONE) {
                    internalMoveContainer.setVisibility(View.VISIBLE);
                    internalMoveToggle.setChecked(false);
                } else {
                    internalMoveContainer.setVisibility(View.GONE);
                    internalMoveToggle.setChecked(true);
                }

            }
        });

        // Closing hides the overlay without granting permission. The restore tab and backup still
        // ask for permission when used.
        permissionCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              permissionLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Shows one row per installed app with its icon, name and a checkbox, and reuses row views
     * through a holder stored in each view's tag. The items list is installedApps itself, so
     * toggling ischecked here changes the very objects backupApps and the uninstall loop read.
     */
    private class AppManagerAdapter extends
            ArrayAdapter<PackageInfoStruct> {

        private final Context context;
        private final ArrayList<PackageInfoStruct> items;
        private LayoutInflater inflater;

        public AppManagerAdapter(Context context, int textViewResourceId,
                                 ArrayList<PackageInfoStruct> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        private class AppManagerViewHolder {
            ImageView icon;
            TextView nameText;
            CheckBox checkBox;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            final AppManagerViewHolder holder;
            if (rowView == null) {
                holder = new AppManagerViewHolder();

                rowView = inflater.inflate(R.layout.applistitemview, null);
                holder.icon = (ImageView) rowView
                        .findViewById(R.id.appitem_image);
                holder.nameText = (TextView) rowView
                        .findViewById(R.id.appitem_name);
                holder.checkBox = (CheckBox) rowView
                        .findViewById(R.id.appitem_check);
                // The checkbox is neither focusable nor clickable, so the row's click listener is
                // the only way to change it and the two can never disagree.
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);

                rowView.setTag(holder);
            } else {
                holder = (AppManagerViewHolder) rowView.getTag();
            }

            final PackageInfoStruct item = items.get(position);

            if (item.pname != null) {
                try {
                    holder.icon
                            .setImageDrawable(context.getPackageManager()
                                    .getApplicationIcon(item.pname));
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Names that look like package names are replaced by the app label
            if (item.appname != null) {
                // The change is written into the item, so the label lookup happens only once per
                // app. When the lookup fails, the raw name is kept.
                if (item.appname.contains(".")) {
                    try {
                        item.appname = "" + getPackageManager().getApplicationLabel(
                                getPackageManager().getApplicationInfo(
                                        item.pname, 0));
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            holder.nameText.setText("" + item.appname);

            // A new listener is attached on every bind so that a recycled row toggles the item it
            // now shows, not the one it was made for.
            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.ischecked) {
                        holder.checkBox.setChecked(false);
                        item.ischecked = false;
                    } else {
                        holder.checkBox.setChecked(true);
                        item.ischecked = true;
                    }
                }
            });

            // The checkbox is always reset from the item because a recycled row still carries the
            // previous row's checked state.
            if (item.ischecked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return rowView;
        }

    }

    /**
     * Same row pattern as AppManagerAdapter for the archived APKs in backupFiles. Taps toggle the
     * RestoreWrapper.ischecked flags that restore and delete read.
     */
    private class Restoreadapter extends
            ArrayAdapter<RestoreWrapper> {

        private final Context context;
        private final ArrayList<RestoreWrapper> items;
        private LayoutInflater inflater;

        public Restoreadapter(Context context, int textViewResourceId,
                              ArrayList<RestoreWrapper> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        private class RestoreViewHolder {
            ImageView icon;
            TextView nameText;
            CheckBox checkBox;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            final RestoreViewHolder holder;
            if (rowView == null) {
                holder = new RestoreViewHolder();

                rowView = inflater.inflate(R.layout.applistitemview, null);
                holder.icon = (ImageView) rowView
                        .findViewById(R.id.appitem_image);
                holder.nameText = (TextView) rowView
                        .findViewById(R.id.appitem_name);
                holder.checkBox = (CheckBox) rowView
                        .findViewById(R.id.appitem_check);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);

                rowView.setTag(holder);
            } else {
                holder = (RestoreViewHolder) rowView.getTag();
            }

            final RestoreWrapper item = items.get(position);

            if (item.packagename != null) {
                try {
                    holder.icon
                            .setImageDrawable(context.getPackageManager()
                                    .getApplicationIcon(item.packagename));
                } catch (NameNotFoundException e) {
                    // App is not installed: use the icon saved with the backup
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // decodeFile returns null when the saved icon is missing or unreadable, and
                    // setImageBitmap(null) then leaves the row without an image.
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(Environment.getExternalStorageDirectory()
                                            + GlobalData.backuppath + "icons/" + item.packagename
                                            + ".png",
                                    options);

                    holder.icon.setImageBitmap(bitmap);
                    e.printStackTrace();
                }
            }


            holder.nameText.setText("" + item.appname);

            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.ischecked) {
                        item.ischecked = false;
                        holder.checkBox.setChecked(false);
                    } else {
                        item.ischecked = true;
                        holder.checkBox.setChecked(true);
                    }
                }
            });

            if (item.ischecked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return rowView;
        }

    }

    /**
     * Row adapter for movable apps. Each row shows the size through Util.convertBytes and a move
     * label chosen at bind time, with the checkbox hidden. A tap opens the app's system details
     * page.
     */
    private class MoveAppAdapter extends ArrayAdapter<PackageInfoStruct> {

        private final Context context;
        private final ArrayList<PackageInfoStruct> items;
        private LayoutInflater inflater;

        public MoveAppAdapter(Context context, int textViewResourceId,
                              ArrayList<PackageInfoStruct> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        private class MoveAppViewHolder {
            ImageView icon;
            TextView nameText, sizeText, moveLabel;
            CheckBox checkBox;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            final MoveAppViewHolder holder;
            if (rowView == null) {
                holder = new MoveAppViewHolder();

                rowView = inflater.inflate(R.layout.applistitemview, null);
                holder.icon = (ImageView) rowView
                        .findViewById(R.id.appitem_image);
                holder.nameText = (TextView) rowView
                        .findViewById(R.id.appitem_name);
                holder.sizeText = (TextView) rowView
                        .findViewById(R.id.appitem_size);
                holder.moveLabel = (TextView) rowView
                        .findViewById(R.id.tvmove);
                holder.checkBox = (CheckBox) rowView
                        .findViewById(R.id.appitem_check);

                rowView.setTag(holder);
            } else {
                holder = (MoveAppViewHolder) rowView.getTag();
            }

            holder.checkBox.setVisibility(View.GONE);
            holder.moveLabel.setVisibility(View.VISIBLE);
            final PackageInfoStruct item = items.get(position);

            if (item.pname != null) {
                try {
                    holder.icon
                            .setImageDrawable(context.getPackageManager()
                                    .getApplicationIcon(item.pname));
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The label is recomputed on each bind from the live package flags, so it changes as
            // soon as the system has moved the app.
            if (isInstalledOnSdCard(item.pname)) {
                holder.moveLabel.setText("Move to internal");
            } else {
                holder.moveLabel.setText("Move to SDCard");
            }

            holder.nameText.setText("" + item.appname);
            holder.sizeText.setText("" + Util.convertBytes(item.appsize));

            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + item.pname));
                        startActivity(intent);

                        Intent cintent = new Intent(context, PopUpScreen.class);
                        // Here PopUpScreen gets an empty message. The fallback branch starts only
                        // the app list settings, with no popup.
                        cintent.putExtra("MSG", "");
                        startActivity(cintent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);

                    }

                }
            });

            return rowView;
        }

    }


    /**
     * Returns true only when the FLAG_EXTERNAL_STORAGE bit is set in the app's flags. Masking with
     * the flag and comparing to it tests that single bit and ignores all others. An unknown
     * package logs the exception and yields false. It is also called from the background load, so
     * it needs activityContext already set.
     */
    public boolean isInstalledOnSdCard(String packageName) {
        PackageManager pm = activityContext.getPackageManager();
        boolean isOnSdCard = false;
        try {
            PackageInfo p = pm.getPackageInfo(packageName, 0);
            ApplicationInfo ai = p.applicationInfo;
            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                isOnSdCard = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isOnSdCard;
    }

    /**
     * Needs installedApps and movableApps from a finished load. The move layout height is 80% of
     * the screen minus three action-bar heights; for example, 1920 px and a 168 px bar give 1536 -
     * 504 = 1032. It splits movableApps by the current external-storage flag and rebuilds both
     * sections. The action buttons are hidden because this tab has no bulk actions.
     */
    private void showMoveTab() {
        noAppsText.setVisibility(View.GONE);
        appListView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveLayout
                .getLayoutParams();
        layoutParams.height = (screenHeight * 80) / 100
                - (Util.actionbarsize(activityContext) * 3);
        moveLayout.setLayoutParams(layoutParams);

        // Clearing installed selections here means a later backup or uninstall only sees apps
        // picked after the user comes back to the installed tab.
        for (int i = 0; i < installedApps.size(); i++) {
            installedApps.get(i).ischecked = false;
        }
        appsOnSdCard.clear();
        appsOnInternal.clear();

        for (int i = 0; i < movableApps.size(); i++) {
            if (!isInstalledOnSdCard(movableApps.get(i).pname)) {
                appsOnInternal.add(movableApps.get(i));
            } else {
                appsOnSdCard.add(movableApps.get(i));
            }
        }

        // The scroll drawable under a tab marks it as selected. Each tab method clears it from the
        // other two tabs.
        backupTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        restoreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                R.drawable.scroll);
        moveLayout.setVisibility(View.VISIBLE);
        try {
            populateMoveLists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        primaryActionButton.setVisibility(View.GONE);
        secondaryActionButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Drops every selection, puts a fresh adapter over installedApps and sets the button labels to
     * "BACKUP" and "UNINSTALL". restoreOrInstallSelected and deleteOrUninstallSelected compare
     * against those labels. An empty list swaps the ListView for the no-apps message.
     */
    private void showInstalledTab() {
        noAppsText.setVisibility(View.INVISIBLE);
        moveLayout.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);
        for (int i = 0; i < installedApps.size(); i++) {
            installedApps.get(i).ischecked = false;
        }

        backupTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                R.drawable.scroll);
        restoreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ArrayAdapter<PackageInfoStruct> adapterinstall = new AppManagerAdapter(
                activityContext,
                R.layout.junklistitemlayout, installedApps);
        backupTabButton.setText("Installed ("
                + installedApps.size() + ")");
        appListView.setAdapter(adapterinstall);
        adapterinstall.setNotifyOnChange(true);
        primaryActionButton.setText("BACKUP");
        secondaryActionButton.setText("UNINSTALL");
        primaryActionButton.setVisibility(View.VISIBLE);
        secondaryActionButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        if (installedApps.size() <= 0) {
            appListView.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            noAppsText.setText("No downloaded apps are available on this device.");
        }
    }


    /**
     * Only request code 765, sent by the backup paths, starts a backup, and only when the first
     * permission was granted. The code 404 sent from the restore tab starts nothing here. The
     * result is still passed on to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 765 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backupApps();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks free space on primary external storage and then copies every checked app in an
     * AsyncTask. The APK goes through copyFile under a name from resolveBackupName, and the icon
     * through saveIcon. On the main thread, the task then reports the outcome, reloads the archive
     * list and count, and resets the installed tab.
     */
    private void backupApps() {
        long extSpace = 0, intSpace = 0;
        try {
            // This reset comes first because measureSdCardSpace leaves availableBytes untouched
            // when it finds no card directory. If the StatFs call below throws, extSpace stays 0
            // and the low-space message is shown.
            availableBytes = 0;
            measureSdCardSpace();
            StatFs iExternalStat = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            // Free bytes are available blocks times block size. For example, 25,600 blocks of
            // 4,096 bytes is 104,857,600, exactly 100 MiB, which fails the strict greater-than
            // test below.
            extSpace = (iExternalStat.getAvailableBlocksLong())
                    * (iExternalStat.getBlockSizeLong());

            intSpace = availableBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long freeSpace = extSpace;


        // 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB). Backups are written only to the
        // primary external storage, so an SD card's free space found by measureSdCardSpace does
        // not count.
        if (freeSpace > 1024 * 1024 * 100) {
            new AsyncTask<String, String, String>() {

                @Override
                protected void onPreExecute() {
                    // backedUpCount and failedBackupCount are raised in doInBackground and read
                    // in onPostExecute. AsyncTask makes those background writes visible on the
                    // main thread.
                    backedUpCount = 0;
                    failedBackupCount = 0;
                    processDialog = ProgressDialog.show(activityContext, "",
                            "Processing...", true, false);
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Walks installedApps on the worker thread. Each checked app adds to
                    // backedUpCount whether or not its copy succeeds, so the report can read
                    // "Could not save 1 of 3 backup(s)."
                    for (int i = 0; i < installedApps.size(); i++) {

                        if (installedApps.get(i).ischecked) {
                            backedUpCount++;
                            // apkPath is the installed APK file that copyFile reads.
                            String name = installedApps.get(i).apkPath;
                            // The APK is copied before the icon is saved; a failed copy is counted
                            // and saves no icon. A failure while saving the icon is caught below
                            // and neither undoes nor stops the copy.
                            if (!copyFile(name, Environment
                                    .getExternalStorageDirectory()
                                    + GlobalData.backuppath, ""
                                    + resolveBackupName(
                                    installedApps.get(i).appname,
                                    installedApps.get(i).pname))) {
                                failedBackupCount++;
                                continue;
                            }

                            try {
                                Drawable icon = activityContext
                                        .getPackageManager()
                                        .getApplicationIcon(
                                                installedApps.get(i).pname);

                                saveIcon(
                                        icon,
                                        ""
                                                + installedApps.get(i).pname);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }

                    return null;
                }

                protected void onPostExecute(String result) {
                    processDialog.dismiss();
                    // A zero count means no app was checked, because every checked app is counted
                    // before its copy is tried.
                    if (backedUpCount == 0) {
                        Snackbar.make(parentLayout,
                                "Select an app to backup", Snackbar.LENGTH_SHORT).show();

                    } else {
                        Snackbar.make(parentLayout, failedBackupCount > 0
                                ? "Could not save " + failedBackupCount + " of " + backedUpCount + " backup(s)."
                                : "Application file saved to: "
                                        + Environment
                                        .getExternalStorageDirectory()
                                        + GlobalData.backuppath,
                                Snackbar.LENGTH_LONG).show();
                        loadBackupFiles(Environment.getExternalStorageDirectory()
                                + GlobalData.backuppath);
                        restoreTabButton.setText("Archived ("
                                + backupFiles.size() + ")");
                    }
                    // Rebuilding the installed tab clears every checkmark, so a second BACKUP
                    // press needs a new selection.
                    showInstalledTab();

                };

            }.execute();
        } else {
            Snackbar.make(
                    parentLayout,
                    "You are running out of space. Minimum 100MB is required to continue.",
                    Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Acts only once bindViews has run. It hides the overlay and reloads; the reloading flag turns
     * this into a no-op while a load is already running.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.GONE);

            activityContext = this;
            initDisplayMetrics();
            loadAppsAsync();
        }
    }

    /**
     * Reloads on every resume, so returning from the system settings, installer or uninstaller
     * refreshes the installed, archived and movable lists. The overlay is hidden only when
     * permission is already held.
     */
    @Override
    protected void onResume() {
        activityContext = this;
        initDisplayMetrics();
        loadAppsAsync();
        if (hasStoragePermission()) {
            if (permissionLayout != null) {
                permissionLayout.setVisibility(View.GONE);
            }
        }
        super.onResume();
        AppUtils.checkBanner(flBanner);
    }

    /**
     * Before API 23, permissions are granted at install time, so only newer versions need the
     * runtime check.
     */
    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(AppManagerScreen.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void readNotificationFlag() {
        openedFromNotification = getIntent().getBooleanExtra(
                "NOTI_RESULT_BACK", false);
    }

    /**
     * Reloads backupFiles from disk on every visit, which also drops earlier selections, and sets
     * the buttons to "RESTORE" and "DELETE", the labels the action handlers test. An empty archive
     * shows the no-apps message instead of the list.
     */
    private void showRestoreTab() {
        noAppsText.setVisibility(View.INVISIBLE);
        moveLayout.setVisibility(View.GONE);
        appListView.setVisibility(View.VISIBLE);

        for (int i = 0; i < backupFiles.size(); i++) {
            backupFiles.get(i).ischecked = false;
        }

        restoreTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                R.drawable.scroll);
        backupTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        moveTabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        primaryActionButton.setText("RESTORE");
        secondaryActionButton.setText("DELETE");
        loadBackupFiles(Environment.getExternalStorageDirectory()
                + GlobalData.backuppath);
        ArrayAdapter<RestoreWrapper> adapter = new Restoreadapter(
                activityContext,
                R.layout.junklistitemlayout, backupFiles);
        restoreTabButton.setText("Archived(" + backupFiles.size() + ")");
        appListView.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        primaryActionButton.setVisibility(View.VISIBLE);
        secondaryActionButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        if (backupFiles.size() <= 0) {
            appListView.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            noAppsText.setText("No apps to restore.");
        }

    }

    /**
     * Fills the static BaseActivity.displaymetrics only when it is still null. After that, every
     * screen reuses the cached values as they are.
     */
    private void initDisplayMetrics() {
        if (BaseActivity.displaymetrics == null) {
            BaseActivity.displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(
                    BaseActivity.displaymetrics);
        }
        screenHeight = BaseActivity.displaymetrics.heightPixels;
        screenWidth = BaseActivity.displaymetrics.widthPixels;
    }

    /**
     * The top bar gets 14% of the screen height. The list gets 90% minus four action-bar heights;
     * for 1920 px and a 168 px bar that is 1728 - 672 = 1056.
     */
    private void layoutViews() {

        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) topLayout
                .getLayoutParams();

        layoutParams.height = (screenHeight * 14) / 100;
        topLayout.setLayoutParams(layoutParams);

        layoutParams = (android.widget.RelativeLayout.LayoutParams) appListView
                .getLayoutParams();
        layoutParams.height = (screenHeight * 90) / 100
                - (Util.actionbarsize(activityContext) * 4);
        appListView.setLayoutParams(layoutParams);

    }

    private void setClickListeners() {
        backupTabButton.setOnClickListener(this);
        restoreTabButton.setOnClickListener(this);
        moveTabButton.setOnClickListener(this);
        primaryActionButton.setOnClickListener(this);
        secondaryActionButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The installed tab needs no permission. The restore tab and the primary button ask
            // for storage permission first, with request codes 404 and 765. The secondary button
            // checks nothing.
            case R.id.bachuptab:
                showInstalledTab();
                break;
            case R.id.restoretab:
                if (hasStoragePermission()) {
                    showRestoreTab();

                } else {
                    requestAppPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.runtime_permissions_txt,
                            404);
                }
                break;
            case R.id.movetab:
                showMoveTab();

                break;
            case R.id.app_btn1:
                if (hasStoragePermission()) {
                    restoreOrInstallSelected();

                } else {
                    requestAppPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.runtime_permissions_txt,
                            765);
                }
                break;
            case R.id.app_btn2:

                deleteOrUninstallSelected();

                break;
            default:
                break;
        }

    }

    /**
     * In restore mode, isSelected stays true only when no backup is checked; then it shows a hint,
     * and otherwise it opens the DP confirm dialog. In installed mode, each checked app gets its
     * own system uninstall prompt, started one after another. The count tells whether anything was
     * selected.
     */
    protected void deleteOrUninstallSelected() {
        if (secondaryActionButton.getText().toString().equalsIgnoreCase("DELETE")) {
            boolean isSelected = true;
            for (int i = 0; i < backupFiles.size(); i++) {
                if (backupFiles.get(i).ischecked) {
                    isSelected = false;
                }
            }
            if (isSelected) {
                Snackbar.make(parentLayout,
                        "Select an app to delete", Snackbar.LENGTH_SHORT).show();
            } else {
                showConfirmDialog("Delete backup", "Are you sure you want to delete selected backup file(s)?", "DP", activityContext.getResources().getDrawable(android.R.drawable.ic_menu_delete));
            }
        } else {
            int count = 0;

            for (int i = 0; i < installedApps.size(); i++) {
                if (installedApps.get(i).ischecked) {
                    count++;
                    Uri packageUri = Uri.parse("package:"
                            + installedApps.get(i).pname);
                    Intent uninstallIntent = new Intent(
                            Intent.ACTION_DELETE, packageUri);
                    activityContext.startActivity(uninstallIntent);
                }
            }
            if (count == 0) {
                Snackbar.make(parentLayout,
                        "Select an app to uninstall.", Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * restoredCount is reset on each restore press and is non-zero once any backup is checked.
     * backedUpCount and failedBackupCount belong to the backup task. selectedRestoreIndex is read
     * by showConfirmDialog when it opens an RR dialog.
     */
    int restoredCount = 0;
    int backedUpCount = 0;
    int failedBackupCount = 0;
    int selectedRestoreIndex;

    /**
     * In restore mode, each checked backup whose package is not in installedApps opens the
     * installer at once. Each checked backup that is already installed gets its own RR confirm
     * dialog. In backup mode it checks permission and then calls backupApps.
     */
    protected void restoreOrInstallSelected() {
        restoredCount = 0;
        if (primaryActionButton.getText().toString().equalsIgnoreCase("RESTORE")) {
            for (int i = 0; i < backupFiles.size(); i++) {
                if (backupFiles.get(i).ischecked) {
                    restoredCount++;
                    // isAppInstalled checks the cached list from the last load, so an app
                    // installed since then still counts as missing until the next resume.
                    if (!isAppInstalled(backupFiles.get(i).packagename)) {
                        restoredCount++;
                        try {
                            Intent promptInstall = new Intent(
                                    Intent.ACTION_VIEW)
                                    .setDataAndType(
                                            Uri.parse("file:///"
                                                    + backupFiles.get(i).path),
                                            "application/vnd.android.package-archive");

                            startActivity(promptInstall);
                        } catch (Exception e) {
                            File file = new File(backupFiles.get(i).path);
                            // The authority is the app's package name plus ".provider", and it has
                            // to match the provider declared for this app. The read and write
                            // grants let the installer open the content URI.
                            Uri apkUri = FileProvider.getUriForFile(activityContext, activityContext.getApplicationContext().getPackageName() + ".provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(apkUri,
                                            "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(intent);
                        }

                    } else {
                        // Set just before the dialog opens, because showConfirmDialog copies it
                        // into that dialog at creation.
                        selectedRestoreIndex = i;
                        showConfirmDialog("Restore App", "App already installed. Do you want to reinstall the app?", "RR", activityContext.getResources().getDrawable(android.R.drawable.ic_dialog_alert));

                    }
                }
            }
            if (restoredCount == 0) {
                Snackbar.make(parentLayout,
                        "Select an app to restore.", Snackbar.LENGTH_SHORT).show();
            }

        } else {
            if (hasStoragePermission()) {
                backupApps();

            } else {
                requestAppPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.runtime_permissions_txt,
                        765);
            }
        }
    }

    /**
     * Fills installedApps and movableApps off the main thread and then rebuilds the screen.
     * onPreExecute and onPostExecute run on the main thread, so they may touch views.
     * onPostExecute reloads the archive list, writes the counts into the tab labels, for example
     * "Installed (42)", and finishes with showInstalledTab before clearing the reloading flag.
     */
    private void loadAppsAsync() {

        if (reloading) {
            return;
        }
        loadingDialog = new ProgressDialog(activityContext);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                loadInstalledApps();
                splitAppsByStorage();

                return null;
            }

            protected void onPreExecute() {
                reloading = true;
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
                progressCounter = 0;
                loading = false;

                // The move tab and SD section are shown when external storage is not emulated and
                // one of the listed conditions holds: the previous load found an app on the card,
                // the device runs API 19, or the model name ends in one of the two suffixes. If
                // storage is not emulated and none holds, their visibility is left as it was.
                if (!Environment.isExternalStorageEmulated()) {
                    if (hasAppOnSdCard || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.MODEL.toLowerCase().endsWith("a315")
                            || Build.MODEL.toLowerCase().endsWith("a350")) {
                        externalStorageFlag = true;
                        externalMoveContainer.setVisibility(View.VISIBLE);
                        moveTabButton.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    externalStorageFlag = false;
                    externalMoveContainer.setVisibility(View.GONE);
                    moveTabButton.setVisibility(View.GONE);

                }

                super.onPreExecute();
            }

            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                // backupFiles may back the restore tab on screen, so it is refilled here on the
                // main thread.
                loadBackupFiles(Environment.getExternalStorageDirectory()
                        + GlobalData.backuppath);
                ArrayAdapter<PackageInfoStruct> adapter = new AppManagerAdapter(
                        activityContext,
                        R.layout.junklistitemlayout, installedApps);

                backupTabButton.setText("Installed ("
                        + installedApps.size() + ")");

                restoreTabButton.setText("Archived ("
                        + backupFiles.size() + ")");

                moveTabButton.setText("Movable ("
                        + movableApps.size() + ")");

                appListView.setAdapter(adapter);

                adapter.setNotifyOnChange(true);
                showInstalledTab();
                reloading = false;
            };

        }.execute();

    }

    /**
     * Deletes depth first: plain files go, subfolders recurse, then the now-empty folder itself is
     * removed. list returns null for a missing path or a plain file, which skips the loop, and the
     * final delete then removes a plain file. Failed deletes are ignored, and exceptions are only
     * logged.
     */
    void deleteRecursively(String dir) {
        try {
            File d = new File(dir);
            String[] files = d.list();
            if (d.exists() && (files != null)) {

                for (int x = 0; x < files.length; x++) {
                    File file = new File(d, files[x]);

                    if (file.isDirectory()) {

                        deleteRecursively(file.getPath());
                    } else {
                        file.delete();
                    }
                }
            }

            d.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears backupFiles and adds one entry per top-level file with an apk extension in any letter
     * case, so "Notes.APK" counts and "Notes.apk.tmp" does not. Subfolders such as icons are
     * skipped. getPackageArchiveInfo returns null for an archive it cannot parse, and the
     * resulting exception is caught so that file is left out.
     */
    final void loadBackupFiles(String folder) {
        backupFiles.clear();
        PackageManager pm = getPackageManager();
        File backupdir = new File(folder);
        if (backupdir.exists()) {
            File[] files = backupdir.listFiles();

            if (files != null && files.length != 0) {
                for (File file : files) {
                    String extension = FilenameUtils.getExtension(file
                            .getPath());
                    if (file.isFile()) {
                        if (extension.equalsIgnoreCase("apk")) {
                            RestoreWrapper b = new RestoreWrapper();
                            try {
                                PackageInfo packageInfo = pm
                                        .getPackageArchiveInfo(
                                                file.getPath() + "", 0);

                                b.packagename = packageInfo.packageName;
                                b.appname = packageInfo.applicationInfo
                                        .loadLabel(pm).toString();
                                b.path = file.getPath();
                                backupFiles.add(b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }
        }

    }

    /**
     * Builds a yes/no dialog from the dialog_success layout. action "DP" uses YES/NO buttons and
     * any other action uses OK/CANCEL. The title carries the given icon with 16 px padding.
     */
    protected void showConfirmDialog(String title,
                                     final String message,
                                     final String action,
                                     Drawable icon) {
        final Dialog dialog = new Dialog(activityContext);
        // Each RR dialog keeps the backup it was opened for, as several can be open at once.
        final int restoreIndex = selectedRestoreIndex;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (action.equalsIgnoreCase("DP")) {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("YES");
            ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText("NO");
        } else {
            ((TextView) dialog.findViewById(R.id.dialog_ok)).setText("OK");
            ((TextView) dialog.findViewById(R.id.dialog_cancel)).setText("CANCEL");
        }
        ((TextView) dialog.findViewById(R.id.dialog_description)).setText(""
                + message);
        ((TextView) dialog.findViewById(R.id.dialog_title))
                .setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        ((TextView) dialog.findViewById(R.id.dialog_title))
                .setCompoundDrawablePadding(16);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(""
                + title);


        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // DP deletes every checked backup, RR reinstalls the backup at
                // selectedRestoreIndex as it was when the dialog opened, and any other action asks
                // for storage permissions.
                if (action.equalsIgnoreCase("DP")) {
                    // Each checked backup loses its APK and its saved icon at
                    // backuppath/icons/<package>.png, the path saveIcon writes. A media-scan
                    // broadcast is posted for every deleted file so the system's media index drops
                    // it.
                    for (int i = 0; i < backupFiles.size(); i++) {
                        if (backupFiles.get(i).ischecked) {
                            final File file = new File("" + backupFiles.get(i).path);
                            if (file.exists()) {
                                file.delete();
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(file);
                                        intent.setData(uri);
                                        activityContext.sendBroadcast(intent);
                                    }
                                });
                            }

                            final File file1 = new File(
                                    Environment
                                            .getExternalStorageDirectory()
                                            + GlobalData.backuppath
                                            + "icons/"
                                            + backupFiles.get(i).packagename
                                            + ".png");
                            if (file1.exists()) {

                                file1.delete();
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(file1);
                                        intent.setData(uri);
                                        activityContext.sendBroadcast(intent);
                                    }
                                });
                            }

                        }
                    }
                    // Once the icons folder is empty, it is removed and the separate folder named
                    // in the code is deleted recursively, with scan broadcasts for both. list
                    // returns null on an I/O error, which skips this cleanup.
                    final File file1 = new File(Environment
                            .getExternalStorageDirectory()
                            + GlobalData.backuppath + "icons/");
                    if (file1.exists() && file1.isDirectory()) {
                        if (file1.list() != null && file1.list().length == 0) {
                            file1.delete();
                            final File file2 = new File(
                                    Environment.getExternalStorageDirectory()
                                            + "/AndroidCleanerAcme");
                            if (file2.exists()) {
                                deleteRecursively(Environment
                                        .getExternalStorageDirectory()
                                        + "/AndroidCleanerAcme");

                            }
                            new Handler().post(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(file1);
                                    intent.setData(uri);
                                    activityContext.sendBroadcast(intent);
                                }
                            });

                            new Handler().post(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(file2);
                                    intent.setData(uri);
                                    activityContext.sendBroadcast(intent);
                                }
                            });
                        }
                    }
                    Snackbar.make(parentLayout,
                            "App backup successfully deleted.", Snackbar.LENGTH_SHORT).show();
                    // Reloading the restore tab from disk drops the deleted entries and resets the
                    // Archived count.
                    showRestoreTab();

                } else if (action.equalsIgnoreCase("rr")) {
                    // Uses restoreIndex, the index captured when this dialog opened. If anything
                    // in the try throws, the catch opens the installer with a FileProvider content
                    // URI for the stored path.
                    restoredCount++;
                    try {

                        File file = new File(
                                Environment.getExternalStorageDirectory()
                                        + backupFiles
                                        .get(restoreIndex).path);
                        FileProvider.getUriForFile(activityContext, activityContext.getApplicationContext().getPackageName() + ".provider", file);

                        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(
                                        Uri.parse("file:///"
                                                + backupFiles
                                                .get(restoreIndex).path),
                                        "application/vnd.android.package-archive");
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        promptInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(promptInstall);

                    } catch (Exception e) {
                        File f = new File(backupFiles.get(restoreIndex).path);
                        Uri apkUri = FileProvider.getUriForFile(activityContext, activityContext.getApplicationContext().getPackageName() + ".provider", f);
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        e.printStackTrace();
                    }

                } else {
                    requestAppPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.runtime_permissions_txt,
                            404);
                }
                // Every OK path closes the dialog after its action. Cancel, Back and an outside
                // tap only close it.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Matches the package name case-insensitively against the cached installedApps. A null name
     * becomes the string "null" and so matches nothing.
     */
    private boolean isAppInstalled(String packageName) {

        boolean installed = false;

        for (int i = 0; i < installedApps.size(); i++) {
            if (installedApps.get(i).pname.equalsIgnoreCase("" + packageName)) {
                installed = true;
                break;

            }
        }
        return installed;
    }

    // Appends the package name when a backup with the same file name belongs to another package
    private String resolveBackupName(String appname, String pname) {

        boolean diffexists = false;
        File file = new File(Environment.getExternalStorageDirectory()
                + GlobalData.backuppath);
        if (file.exists()) {
            if (file.isDirectory()) {
                // File names are compared case-insensitively with appname + ".apk", and a matching
                // archive is parsed for its package. For example, "Notes" from package c.d, with
                // an existing Notes.apk from package a.b, becomes "Notesc.d". The same package
                // keeps the plain name, so copyFile overwrites the older backup. An archive that
                // cannot be parsed throws, is caught, and adds no suffix.
                if (file.list() != null && file.listFiles().length > 0) {
                    File[] files = file.listFiles();

                    for (int i = 0; i < file.listFiles().length; i++) {
                        if ((appname + ".apk")
                                .equalsIgnoreCase(file.list()[i] + "")) {

                            PackageManager pm = getPackageManager();
                            PackageInfo packageinfo;
                            try {
                                packageinfo = pm.getPackageArchiveInfo(
                                        files[i].getPath() + "", 0);
                                if (!pname.equalsIgnoreCase(packageinfo.packageName + "")) {
                                    diffexists = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            }
        }
        if (diffexists) {
            appname = appname + "" + pname;
        }

        return appname;
    }

    /**
     * Writes the icon as backuppath/icons/<name>.png, creating the folder first. The caller passes
     * the package name, which is the file that Restoreadapter and the delete dialog look for. The
     * BitmapDrawable cast throws for other drawable types, and the backup loop catches that,
     * leaving the backup without an icon. PNG is lossless, so the quality value 85 has no effect.
     */
    void saveIcon(Drawable icon, String name) throws IOException {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        String path = Environment.getExternalStorageDirectory()
                + GlobalData.backuppath + "icons";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        FileOutputStream stream = new FileOutputStream(path + "/" + name
                + ".png");
        bitmap.compress(CompressFormat.PNG, 85, stream);
        stream.flush();
        stream.close();

    }

}
