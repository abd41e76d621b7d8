/*
 * Presents the results of an earlier junk scan and lets the user choose what to clean, then cleans
 * it. The scan results are read from the shared map App.getInstance().listDataChild, keyed by
 * category names from a string array. An expandable list shows one group per category with
 * checkboxes on groups and items. Checkbox listeners keep the running totals and flags in the
 * activity's fields up to date (selectedSize, checkedItemCount, checkedGroups, checkedGroupCount
 * and the per-category flags), and the clean button reads them. Cleaning runs in an AsyncTask that
 * handles each checked entry by its type, calls a reflected freeStorage, stores timestamps and
 * opens a result screen. onDestroy clears the shared map, so the map must be filled before this
 * screen is created.
 */
package com.zenrivik.cleanupmaster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for choosing and deleting junk. Group positions 0 to 5 match both the order of
 * listDataHeader and the fixed indexes used in recordCategorySize, getGroupView and the header
 * click handler.
 */
public class JunkDeleteScreen extends AppCompatActivity {

    /**
     * Category names in display order. Each name is both a group of the list and a key into
     * App.getInstance().listDataChild, so index i here is group position i. It is set to null in
     * onDestroy.
     */
    public ArrayList<String> listDataHeader;

    public ExpandableListView junkListView;
    public TextView sizeTextView, sizeUnitTextView, statusTextView;
    public Button cleanButton;
    public Context context;

    /**
     * Total bytes of all checked entries. updateSelectedSize changes it and never lets it go below
     * zero. The clean button label and the choice of result screen are based on it.
     */
    public long selectedSize;

    /**
     * Group positions whose header checkbox is drawn as checked. getGroupView reads it on every
     * bind, and initViews fills it with the groups that start out checked.
     */
    public ArrayList<Integer> checkedGroups = new ArrayList<>();
    public int checkedGroupCount, emptyFolderCount, checkedItemCount, moduleCount;


    /**
     * Set to cache_checked just before a result screen is launched. It is static, so the value is
     * still there after this activity finishes.
     */
    public static boolean isSysCacheSelected = false;
    public ProgressDialog progressDialog;
    /**
     * Read from the "REDIRECTNOTI" extra. When true, confirming the back dialog starts
     * HomeActivity instead of finishing this screen.
     */
    public boolean redirectFromNotification;

    /**
     * freedMemory adds up the sizes of the "boost" entries whose processes were killed. The four
     * size fields are per-category totals set by recordCategorySize and shown in the group
     * headers.
     */
    public long freedMemory, tempFilesSize, apkFilesSize, memorySize, cacheSize, appCacheSize;
    /**
     * deletedFolderCount counts checked entries of type "empty". uniqueItemCount counts distinct
     * name+path pairs among the checked entries. Both are set in doInBackground.
     */
    public int deletedFolderCount, uniqueItemCount;
    public boolean nothingSelected;
    /**
     * True when the device is newer than Marshmallow or a cool or boost happened recently. It
     * selects the shorter category array and drops moduleCount from 6 to 5.
     */
    public boolean isNewAndroid = false;
    public boolean freeStorageEnabled = true;

    /**
     * Header state for each group: 0 appCache, 1 cache, 2 tempFiles, 3 apkFiles, 4 emptyFolders, 5
     * memoryBoost. Every one except apkFilesChecked starts true, which matches the groups
     * pre-added to checkedGroups.
     */
    public boolean cache_checked = true, emptyFoldersChecked = true, apkFilesChecked, appCacheChecked = true, tempFilesChecked = true, memoryBoostChecked = true;
    /**
     * Set true when an item row is touched and false when a header checkbox is touched. A header
     * click applies its state to the items only while this is false.
     */
    public boolean userTouched;
    public int screenHeight;
    @BindView(R.id.flBanner)
    public FrameLayout flBanner;
    /**
     * Runs the delayed expansion of the first group. onDestroy removes its pending callbacks.
     */
    public Handler handler = new Handler();

    /**
     * Going back does not close the screen directly. It shows a confirmation dialog that cannot be
     * cancelled by touch, and only the continue button leaves the screen.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(JunkDeleteScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the dialog layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_junk_cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        windowParams = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 80 percent. The dim amount only takes effect once
        // setAttributes pushes the changed params back to the window.
        windowParams.dimAmount = 0.80f;
        dialog.getWindow().setAttributes(windowParams);
        ((ImageView) dialog.findViewById(R.id.dialog_img)).setImageDrawable(ContextCompat.getDrawable(JunkDeleteScreen.this, R.drawable.dg_junk_cleaner));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.junk_result_title));
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(getResources().getString(R.string.junk_result_txt));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and the user stays on this screen.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_countinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Coming from the notification, HomeActivity is started and this activity is not
                // finished. Otherwise finish() returns to whatever screen is below.
                if (redirectFromNotification) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                } else
                    finish();
            }
        });
        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applies the same window animation style used by the dialogs of this screen.
        getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        setContentView(R.layout.activity_junk_delete_screen);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // This must run before loadCategoryNames and the moduleCount choice, because both depend
        // on isNewAndroid.
        if (isNewerThanMarshmallow() || wasRecentlyCleaned())
            isNewAndroid = true;

        initViews();
        readRedirectExtra();

        loadCategoryNames();
        checkedItemCount = 0;
        selectedSize = 0;
        // These start counts match the groups pre-added to checkedGroups in initViews: five by
        // default, or four when the memory group is left out.
        checkedGroupCount = 5;
        // Number of categories processed by every loop over listDataHeader. Each of the first
        // moduleCount names must have a list in listDataChild, or the get calls below return null.
        moduleCount = 6;
        if (isNewAndroid) {
            moduleCount = 5;
            checkedGroupCount = 4;
        }

        // Sorts each category's items by size, largest first, because Long.compare(rhs, lhs)
        // reverses the order. For example, sizes 10, 300, 40 become 300, 40, 10. The sort happens
        // in place in the shared map, which the adapter reads directly.
        for (int i = 0; i < moduleCount; i++) {
            Collections.sort(App.getInstance().listDataChild.get(listDataHeader.get(i)),
                    new Comparator<JunkListWrapper>() {
                        @Override
                        public int compare(JunkListWrapper lhs, JunkListWrapper rhs) {
                            return Long.compare(rhs.size, lhs.size);
                        }
                    });
        }

        // The adapter keeps only the header list. Every child lookup goes to
        // App.getInstance().listDataChild again, so changes to ischecked there show up after
        // notifyDataSetChanged.
        junkListView.setAdapter(new ExpandableListAdapter(this, listDataHeader, App.getInstance().listDataChild));

        // The first group opens 1.5 s after the list is set, unless the screen is destroyed first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Expanding the group also fires the expand listener set below, which closes any
                // other open group.
                junkListView.expandGroup(0);
            }
        }, 1500);

        // Counts and sums the items that the scan already marked as checked, so the button label
        // matches the starting selection.
        for (int i = 0; i < moduleCount; i++) {
            ArrayList<JunkListWrapper> current = App.getInstance().listDataChild.get(listDataHeader.get(i));
            for (int j = 0; j < current.size(); j++) {
                if (current.get(j).ischecked) {
                    checkedItemCount++;
                    selectedSize += (current.get(j)).size;
                }
            }

            // For the empty-folder group, emptyFolderCount starts at the number of entries in the
            // group, checked or not.
            if (i == 4) {
                emptyFolderCount = current.size();
            }


            recordCategorySize(current, i);
        }

        updateSelectedSize(0, true);


        // The headline total is the size of every entry in group 3, checked or not, plus
        // selectedSize. For example, 50 MB in group 3 and 120 MB selected show as 170 MB.
        long totalJunk = sumSizes(App.getInstance().listDataChild.get(listDataHeader.get(3)));

        totalJunk += selectedSize;
        // Util.convertBytes output is split on its space, and the first two parts are used as the
        // number and the unit.
        String displayValues[] = Util.convertBytes(totalJunk).split(" ");
        sizeTextView.setText(displayValues[0]);
        sizeUnitTextView.setText("" + displayValues[1]);

        checkedItemCount--;


        cleanButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                // This rebuilds the label the button shows for a zero selection, so a matching
                // label means there is nothing to delete. When emptyFolderCount is above zero the
                // label reads as a folder count instead, so this check does not stop the click.
                String size = Util.convertBytes(0);

                if (cleanButton.getText().toString().equalsIgnoreCase("Clean " + size + " Junk")) {
                    Toast.makeText(context, "Selected Category has nothing to delete ", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkedItemCount > 0) {

                    // On Marshmallow or newer, if only one group counts as checked and the cache
                    // flag is set, no cleaning runs. The result screen opens with the
                    // cleaning_aborted message.
                    if (checkedGroupCount == 1 && cache_checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isSysCacheSelected = cache_checked;
                        Intent intent = new Intent(JunkDeleteScreen.this, CpuCoolerResultActivity.class);
                        intent.putExtra("DATA", "" + getResources().getString(R.string.cleaning_aborted));
                        intent.putExtra("TYPE", "JUNK");
                        intent.putExtra("REDIRECTNOTI", true);
                        finish();
                        startActivity(intent);
                    } else {
                        //START CLEANING JUNK

                        GlobalData.cacheCheckedAboveMarshmallow = cache_checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                        startCleaning();
                    }

                } else {
                    // With nothing checked, the message depends on whether any group header is
                    // still counted as checked.
                    if (checkedGroupCount > 0) {
                        Toast.makeText(context, "Selected Category has nothing to delete ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Please select an item you want to clean", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Keeps at most one group expanded by closing the previous one on each expansion. The
        // value -1 means no group has been opened yet.
        junkListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            int expandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                if (groupPosition != expandedGroup)
                    junkListView.collapseGroup(expandedGroup);
                expandedGroup = groupPosition;
            }
        });

    }

    @Override
    public void onDestroy() {
        // Drops the pending expandGroup call so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Clears the scan results shared through App. Any later read of listDataChild, including
        // the null check in the header click handler, sees null.
        App.getInstance().listDataChild = null;
        listDataHeader = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    /**
     * Every menu item, including the toolbar's up arrow, opens the same back confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner container is checked again on every resume.
        AppUtils.checkBanner(flBanner);
    }

    /**
     * Reads the stored cool and boost times, the same keys that doInBackground writes, and asks
     * isRecentlyCooledOrBoosted whether either is still inside its pause window.
     */
    public final boolean wasRecentlyCleaned() {
        String lastCoolTime = null;
        String lastBoostTime = null;
        SharedPrefUtil util = new SharedPrefUtil(this);
        lastCoolTime = util.getString("LASTCOOLTIME");
        lastBoostTime = util.getString(SharedPrefUtil.LASTBOOSTTIME);
        return isRecentlyCooledOrBoosted(lastCoolTime, lastBoostTime);
    }

    public final void readRedirectExtra() {

        redirectFromNotification = getIntent().getBooleanExtra("REDIRECTNOTI", false);
    }

    /**
     * Picks the category array to match isNewAndroid. The order of the names becomes the group
     * order and the listDataChild keys, so index-based code elsewhere depends on it.
     */
    public final void loadCategoryNames() {
        String junkmodules[];
        if (!isNewAndroid)
            junkmodules = getResources().getStringArray(R.array.junkmodules);
        else
            junkmodules = getResources().getStringArray(R.array.junkmodulesaboveseven);

        listDataHeader = new ArrayList<String>();
        listDataHeader.clear();
        for (int i = 0; i < junkmodules.length; i++)
            listDataHeader.add(junkmodules[i]);

    }

    /**
     * Returns used memory as a percentage, minus one. The integer division truncates before
     * Math.round runs. For example, total 4000 and available 1000 give 3000*100/4000 = 75, and
     * then 74.
     */
    public final int getMemoryUsagePercent() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalmem = memoryInfo.totalMem;
        long freemem = memoryInfo.availMem;
        int pc = Math.round((totalmem - freemem) * 100L / totalmem);
        pc--; // below 100%
        return pc;
    }

    public final boolean isNewerThanMarshmallow() {

        // A strict comparison, so Marshmallow itself (API 23) does not count as newer.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Must run before any list binding, because it sets context, which the adapter listeners and
     * the clean button use.
     */
    public final void initViews() {

        context = this;
        cleanButton = (Button) findViewById(R.id.junkclean_btn);
        junkListView = (ExpandableListView) findViewById(R.id.junk_exp_lv);
        sizeTextView = (TextView) findViewById(R.id.junkdisplay_sizetv);
        sizeUnitTextView = (TextView) findViewById(R.id.junkdisplay_sizetv_unit);
        statusTextView = (TextView) findViewById(R.id.junkdisplay_status);

        // Text heights are 10, 5 and 3 percent of the screen height in
        // BaseActivity.displaymetrics. On a 2000 px tall display that is 200, 100 and 60 px, which
        // DetermineTextSize turns into a font size for each typeface.
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(sizeTextView.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 10 / 100)));
        sizeUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(sizeUnitTextView.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 5 / 100)));
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(statusTextView.getTypeface(), (BaseActivity.displaymetrics.heightPixels * 3 / 100)));
        // Starts groups 0, 1, 2 and 4 as checked, and group 5 only on Marshmallow or older. Group
        // 3 is left out, matching apkFilesChecked starting false.
        checkedGroups.add(0);
        checkedGroups.add(1);
        checkedGroups.add(2);
        checkedGroups.add(4);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            checkedGroups.add(5);
    }

    /**
     * Lists the files directly inside folder, without going into subfolders, whose names end in
     * one of the suffixes below. Each result is formatted as "folder/name(size)". A path that is
     * not a directory, or cannot be listed, gives an empty list.
     */
    public final ArrayList<String> listJunkFiles(String folder) {

        ArrayList<String> junkFiles = new ArrayList<String>();

        File fol = new File(folder);
        final String[] currentFiles = fol.list();

        if (fol.isDirectory()) {
            if (currentFiles != null) {
                for (int i = 0; i < currentFiles.length; i++) {

                    // Only this first suffix test is case-sensitive. The others lowercase the name
                    // first.
                    if ((currentFiles[i].endsWith("log"))
                            || (currentFiles[i].toLowerCase().endsWith("xlog"))
                            || (currentFiles[i].toLowerCase().equalsIgnoreCase("log"))
                            || (currentFiles[i].toLowerCase().endsWith("tmp"))
                            || (currentFiles[i].toLowerCase().endsWith("dat"))
                            || (currentFiles[i].toLowerCase().endsWith("journal"))
                            || (currentFiles[i].toLowerCase().endsWith("cuid"))
                            || (currentFiles[i].toLowerCase().endsWith("bat"))
                            || (currentFiles[i].toLowerCase().endsWith("dk"))
                            || (currentFiles[i].toLowerCase().endsWith("xml"))
                            || (currentFiles[i].toLowerCase().endsWith("nomedia"))
                            || (currentFiles[i].toLowerCase().endsWith("bin"))
                            || (currentFiles[i].toLowerCase().endsWith("js"))
                            || (currentFiles[i].toLowerCase().endsWith("css"))
                            || (currentFiles[i].toLowerCase().endsWith("file"))
                            || (currentFiles[i].toLowerCase().endsWith("idx")))
                        junkFiles.add(folder + "/" + currentFiles[i] + "(" + Util.convertBytes((new File(folder + "/" + currentFiles[i])).length()) + ")");
                }
            }
        }

        return junkFiles;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The fields doInBackground writes (counts, nothingSelected, freedMemory) are read back in
     * onPostExecute.
     */
    public final void startCleaning() {

        AsyncTask<String, String, String> refreshTask = new AsyncTask<String, String, String>() {

            @SuppressLint("NewApi")
            @Override
            public String doInBackground(String... params) {

                deletedFolderCount = 0;

                ArrayList<JunkListWrapper> junkToDelete = new ArrayList<>();
                ArrayList<String> junkForNotificationPackageNames = new ArrayList<String>();

                // Gathers every checked item from all modules. Name+path pairs are deduplicated,
                // so two entries sharing a name and path count once in uniqueItemCount.
                for (int i = 0; i < moduleCount; i++) {

                    ArrayList<JunkListWrapper> current = App.getInstance().listDataChild.get(listDataHeader.get(i));
                    for (int j = 0; j < current.size(); j++) {


                        if ((current.get(j)).ischecked) {

                            junkToDelete.add(current.get(j));


                            if (current.get(j).type.equalsIgnoreCase("empty"))
                                deletedFolderCount++;

                            if (!junkForNotificationPackageNames.contains(current.get(j).name + current.get(j).path))
                                junkForNotificationPackageNames.add(current.get(j).name + current.get(j).path);

                        }
                    }
                }
                uniqueItemCount = junkForNotificationPackageNames.size();

                ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

                if (junkToDelete.size() == 0)
                    nothingSelected = true;
                else {

                    for (int i = 0; i < junkToDelete.size(); i++) {
                        if (junkToDelete.get(i).ischecked) {

                            // For "temp" entries, the matching files are deleted from the folder
                            // containing path, not from path itself. For example, path /a/b/x.log
                            // clears matching files in /a/b.
                            if (junkToDelete.get(i).type.equalsIgnoreCase("temp")) {

                                File tempPath = new File("" + junkToDelete.get(i).path);
                                tempPath = new File(tempPath.getParent());

                                if (tempPath.isDirectory())
                                    deleteJunkFilesIn(tempPath.getPath());

                            } else if (junkToDelete.get(i).type.equalsIgnoreCase("boost")) {

                                // "boost" entries name a package. Its background processes are
                                // killed and its size counts as freed memory, and the notification
                                // with id 600 is cancelled.
                                activityManager.killBackgroundProcesses(junkToDelete.get(i).name);
                                freedMemory += junkToDelete.get(i).size;
                                try {
                                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                                    notificationManager.cancel(600);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (junkToDelete.get(i).type.equalsIgnoreCase("usercache")) {

                                //Delete Files List
                                for (int j = 0; j < junkToDelete.get(i).fileslist.size(); j++) {

                                    File tempToDelete = new File("" + junkToDelete.get(i).fileslist.get(j));

                                    if (tempToDelete.exists()) {

                                        tempToDelete.delete();
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempToDelete)));
                                    }
                                }
                            } else {

                                // For any other type, matching files inside a directory are
                                // deleted first. Then the path itself is deleted. File.delete
                                // fails on a directory that still has other files, so such a
                                // directory stays.
                                File tempToDelete = new File("" + junkToDelete.get(i).path);

                                if (tempToDelete.isDirectory())
                                    deleteJunkFilesIn(junkToDelete.get(i).path);

                                if (tempToDelete.exists()) {

                                    tempToDelete.delete();
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempToDelete)));
                                }
                            }
                        }
                    }
                }

                //Hack To Delete Cache Files - Free Storage Mechanism
                if (freeStorageEnabled)
                    freeStorage();

                //Record this clean as the last boost and cool time
                if (memoryBoostChecked && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // These timestamps are what wasRecentlyCleaned reads on the next launch.
                    // RAMATPAUSE stores the memory percentage from getMemoryUsagePercent.
                    SharedPrefUtil util = new SharedPrefUtil(context);
                    util.saveString(SharedPrefUtil.LASTBOOSTTIME, "" + System.currentTimeMillis());
                    util.saveString("LASTCOOLTIME", "" + System.currentTimeMillis());
                    util.saveString("RAMPAUSE", "" + System.currentTimeMillis());
                    util.saveString("RAMATPAUSE", "" + getMemoryUsagePercent());
                }

                return null;
            }

            @Override
            public void onPreExecute() {

                // An indeterminate progress dialog that cannot be cancelled stays up until
                // onPostExecute. The GlobalData lists are cleared first, so collectCheckedJunk
                // refills junkToDelete from an empty list.
                progressDialog = ProgressDialog.show(context, "", "Cleaning junk...", true, false);
                GlobalData.junkToDelete.clear();
                GlobalData.junkData.clear();
                collectCheckedJunk();
                nothingSelected = false;
                uniqueItemCount = 0;
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(String result) {

                progressDialog.dismiss();
                // The activity is finished before the next screen starts. finish() does not stop
                // this method, so the startActivity calls below still run.
                finish();
                // The clean time is recorded only when all five listed group flags are on.
                // apkFilesChecked is not part of the test.
                if (emptyFoldersChecked && appCacheChecked && cache_checked && tempFilesChecked && memoryBoostChecked) {
                    SharedPrefUtil util = new SharedPrefUtil(context);
                    util.saveString("junccleantime", "" + System.currentTimeMillis());
                }
                if (selectedSize > 0) {
                    // On Marshmallow or newer with the cache flag on, checked system-cache rows
                    // are subtracted from the total. A result of 0 means only those rows were
                    // selected. For example, 80 MB selected, all of it cache, gives 0.
                    long remainingCacheClean = adjustSizeForCache(selectedSize);

                    if (remainingCacheClean == 0) {
                        // With no bytes left to report, the folder count is shown if any folders
                        // were deleted. Otherwise the result screen shows the cleaning_aborted
                        // message.
                        if (deletedFolderCount > 0) {
                            String foldersDeleted = " Folders deleted.";
                            if (deletedFolderCount == 1) foldersDeleted = " Folder deleted.";
                            isSysCacheSelected = cache_checked;
                            startActivity(new Intent(context, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK")
                                    .putExtra("DATA", deletedFolderCount + foldersDeleted)
                                    .putExtra("REDIRECTNOTI", true));
                        } else {
                            isSysCacheSelected = cache_checked;
                            Intent intent = new Intent(JunkDeleteScreen.this, CpuCoolerResultActivity.class);
                            intent.putExtra("DATA", "" + getResources().getString(R.string.cleaning_aborted));
                            intent.putExtra("TYPE", "JUNK");
                            intent.putExtra("REDIRECTNOTI", true);
                            finish();
                            startActivity(intent);
                        }
                    } else
                        startActivity(new Intent(context, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK")
                                .putExtra("DATA", "" + Util.convertBytes(remainingCacheClean)).putExtra("REDIRECTNOTI", true));
                } else if (deletedFolderCount > 0) {
                    String foldersDeleted = " Folders deleted.";
                    if (deletedFolderCount == 1) foldersDeleted = " Folder deleted.";
                    isSysCacheSelected = cache_checked;
                    startActivity(new Intent(context, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK")
                            .putExtra("DATA", deletedFolderCount + foldersDeleted)
                            .putExtra("REDIRECTNOTI", true));
                } else {
                    // Reached when selectedSize is zero and no folders were deleted, so the size
                    // passed on is the formatted zero.
                    isSysCacheSelected = cache_checked;
                    startActivity(new Intent(context, JunkDeleteAnimationScreen.class).putExtra("TYPE", "JUNK")
                            .putExtra("DATA", "" + Util.convertBytes(selectedSize)).putExtra("REDIRECTNOTI", true));
                }


            }
        };
        refreshTask.execute("", "", "");
    }

    /**
     * Appends rather than replaces, so it relies on the clear() in onPreExecute running just
     * before it.
     */
    public final void collectCheckedJunk() {

        for (int i = 0; i < moduleCount; i++) {
            ArrayList<JunkListWrapper> current = App.getInstance().listDataChild.get(listDataHeader.get(i));
            for (int j = 0; j < current.size(); j++) {
                if ((current.get(j)).ischecked)
                    GlobalData.junkToDelete.add(current.get(j));
            }
        }

        Log.d("TOTSIZE", GlobalData.junkToDelete.size() + "");

    }

    /**
     * Maps a category index to its total field for the headers. For index 4 the sum is computed
     * but not stored, because that header shows an entry count.
     */
    public final void recordCategorySize(ArrayList<JunkListWrapper> current, int index) {

        switch (index) {
            case 0:
                appCacheSize = sumSizes(current);
                break;
            case 1:
                cacheSize = sumSizes(current);
                break;
            case 2:
                tempFilesSize = sumSizes(current);
                break;
            case 3:
                apkFilesSize = sumSizes(current);
                break;
            case 4:
                sumSizes(current);
                break;
            case 5:
                memorySize = sumSizes(current);
                break;
            default:
        }
    }

    /**
     * Uses the installed app's icon. A package that is not installed falls back to the ic_android
     * drawable.
     */
    public final Drawable getAppIcon(String packageName) {

        Drawable icon = null;
        PackageManager pm = getApplicationContext().getPackageManager();

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        if (ai != null) {
            icon = ai.loadIcon(pm);
        } else
            icon = getResources().getDrawable(R.drawable.ic_android);

        return icon;
    }

    /**
     * Draws categories as groups and scan entries as children. Its click handlers change the
     * activity's selection fields and the ischecked flags on the shared entries directly.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        public Context context;
        public List<String> groupNames;
        public PackageManager packageManager;

        public ExpandableListAdapter(Context context, List<String> groupNames,
                                     HashMap<String, ArrayList<JunkListWrapper>> children) {
            this.context = context;
            this.groupNames = groupNames;
            this.packageManager = getPackageManager();

        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return App.getInstance().listDataChild.
                    get(groupNames.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions are used as ids, with hasStableIds false, so ids are only valid until the
            // data changes.
            return childPosition;
        }

        /**
         * Listeners are attached again on every bind, so they always refer to the wrapper at this
         * position even when a recycled row is reused.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final JunkListWrapper wrapper = (JunkListWrapper) getChild(groupPosition,
                    childPosition);

            View row = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.junklistitemlayout, null);
            }
            TextView tvappname = (TextView) row.findViewById(R.id.junklistitemapp);
            TextView tvsize = (TextView) row.findViewById(R.id.junklistitemsize);
            final ImageView ivappicon = (ImageView) row.findViewById(R.id.junklistitemimage);
            final CheckBox junkcheckbox = (CheckBox) row.findViewById(R.id.junklistitemcheck);
            final LinearLayout junkCheckContainer = (LinearLayout) row.findViewById(R.id.checkcontainer);
            // The checkbox itself ignores taps. Clicks go to its container, and its state is set
            // only from wrapper.ischecked.
            junkcheckbox.setFocusable(false);
            junkcheckbox.setClickable(false);

            // The default label is pkg when appname is empty and name otherwise. The
            // group-specific branches below may then replace it.
            if (wrapper.appname.equalsIgnoreCase(""))
                tvappname.setText("" + wrapper.pkg);

            else
                tvappname.setText("" + wrapper.name);

            if (groupPosition == 0) {
                try {
                    // For group 0 the installed app's label is shown. A package that is no longer
                    // installed keeps the default label.
                    tvappname.setText("" + packageManager.getApplicationLabel(
                            getPackageManager().getApplicationInfo(wrapper.pkg, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (groupPosition == 2) {
                String filename = wrapper.name;
                // Shows only the last path segment, for example "/sdcard/a/b.tmp" becomes "b.tmp".
                filename = filename.substring(filename.lastIndexOf("/") + 1);
                tvappname.setText("" + filename);
            } else if (groupPosition == 3) {

                String pkgName = "" + wrapper.path;
                // Group 3 paths are read as package archives so the label stored inside the
                // archive can be shown.
                PackageInfo info = packageManager.getPackageArchiveInfo(pkgName, 0);

                // An archive that cannot be read (deleted or replaced since the scan) keeps the name
                // set above.
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;

                    tvappname.setText("" + appInfo.loadLabel(packageManager).toString());
                }
            }
            tvsize.setText("" + Util.convertBytes(wrapper.size));
            junkCheckContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false lets the click listener run after this touch. The flag stops
                    // a later header click from overwriting item choices.
                    userTouched = true;
                    return false;
                }
            });
            junkCheckContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the entry's selection and updates the totals. Items in group 4 also
                    // move emptyFolderCount, which the button label uses when no bytes are
                    // selected.
                    if ((wrapper).ischecked) {
                        (wrapper).ischecked = false;
                        junkcheckbox.setChecked(false);
                        if (groupPosition == 4)
                            emptyFolderCount--;
                        updateSelectedSize(wrapper.size, false);

                    } else {
                        junkcheckbox.setChecked(true);
                        (wrapper).ischecked = true;
                        if (groupPosition == 4)
                            emptyFolderCount++;

                        updateSelectedSize(wrapper.size, true);


                    }
                    if (junkcheckbox.isChecked()) {
                        // A group counts as checked only when all of its items are. Only group 5
                        // changes its category flag here. The other category flags change only on
                        // header clicks.
                        if (areAllChecked(App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)))) {

                            Log.d("ALLCHECKED", "all checked " + groupPosition);
                            if (!checkedGroups.contains(groupPosition)) {
                                checkedGroupCount++;
                                checkedGroups.add(groupPosition);
                            }
                            if (groupPosition == 5)
                                memoryBoostChecked = true;
                        } else {
                            // The (Object) cast makes remove delete the Integer value, not the
                            // element at that index. It returns true only if the group was
                            // present, so the count moves with the list.
                            if (checkedGroups.remove((Object) (groupPosition)))
                                checkedGroupCount--;
                            Log.d("CHECKKK", checkedGroups.toString());
                            if (groupPosition == 5)
                                memoryBoostChecked = false;

                        }
                    } else {
                        if (checkedGroups.remove((Object) (groupPosition)))
                            checkedGroupCount--;
                        Log.d("CHECKKK2", checkedGroups.toString());
                    }

                    // Redraws the headers so their checkboxes pick up the new checkedGroups
                    // contents.
                    notifyDataSetChanged();
                }
            });

            // Groups 2 and 4 show a generic file icon. Every other group looks up an app icon by
            // pkg.
            if (groupPosition == 2 || groupPosition == 4)
                ivappicon.setImageDrawable(getDrawableCompat(R.drawable.my_files));
            else
                ivappicon.setImageDrawable(getAppIcon(wrapper.pkg));

            // Group 1 items show no checkbox.
            if (groupPosition == 1)
                junkcheckbox.setVisibility(View.GONE);
            else
                junkcheckbox.setVisibility(View.VISIBLE);

            if (groupPosition == 4)
                tvsize.setVisibility(View.GONE);
            else
                tvsize.setVisibility(View.VISIBLE);

            // Tapping the row, as opposed to the checkbox container, opens details for the entry
            // instead of toggling it.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJunkDetails(wrapper);
                }
            });

            // Set last, from the model, so a recycled row never keeps the check state of the entry
            // it showed before.
            junkcheckbox.setChecked((wrapper).ischecked);

            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks the list up by name on every call, so the counts follow any change to the
            // shared map.
            return App.getInstance().listDataChild.get(groupNames.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The header row is also recycled. Its checkbox state comes from checkedGroups, not from
         * the items.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            String headerTitle = (String) getGroup(groupPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_header, null);
            }
            final ImageView arrow = (ImageView) convertView.findViewById(R.id.rightarrow_junk);
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.tvjunkname);

            TextView junksize = (TextView) convertView.findViewById(R.id.tvjunksize);
            final CheckBox junkcheckboxheader = (CheckBox) convertView.findViewById(R.id.junk_check);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.grp_checkcontainer);
            junkcheckboxheader.setClickable(false);
            junkcheckboxheader.setFocusable(false);

            if (isExpanded) {
                // Rotates the arrow 90 degrees when the group is open and back to 0 when it is
                // closed.
                arrow.animate().rotation(90).start();
            } else {
                arrow.animate().rotation(0).start();
            }

            lblListHeader.setText("" + headerTitle);

            // Headers show the stored byte totals, except group 4, which shows how many entries it
            // has.
            switch (groupPosition) {
                case 0:
                    junksize.setText(Util.convertBytes(appCacheSize));
                    break;
                case 1:
                    junksize.setText(Util.convertBytes(cacheSize));
                    break;
                case 2:
                    junksize.setText(Util.convertBytes(tempFilesSize));
                    break;
                case 3:
                    junksize.setText(Util.convertBytes(apkFilesSize));
                    break;
                case 4:
                    junksize.setText("" + App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).size());
                    break;
                case 5:
                    junksize.setText(Util.convertBytes(memorySize));
                    break;
            }
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Toggles the header and its category flag, and keeps checkedGroups in step.
                    // In this branch checkedGroupCount is decremented without checking whether the
                    // group was in the list.
                    if (junkcheckboxheader.isChecked()) {
                        junkcheckboxheader.setChecked(false);
                        checkedGroupCount--;
                        if (groupPosition == 0) appCacheChecked = false;
                        else if (groupPosition == 1) cache_checked = false;
                        else if (groupPosition == 2) tempFilesChecked = false;
                        else if (groupPosition == 3) apkFilesChecked = false;
                        else if (groupPosition == 4) emptyFoldersChecked = false;
                        else if (groupPosition == 5) memoryBoostChecked = false;

                        checkedGroups.remove((Object) (groupPosition));

                    } else {
                        junkcheckboxheader.setChecked(true);
                        checkedGroupCount++;

                        if (groupPosition == 0) appCacheChecked = true;
                        else if (groupPosition == 1) cache_checked = true;
                        else if (groupPosition == 2) tempFilesChecked = true;
                        else if (groupPosition == 3) apkFilesChecked = true;
                        else if (groupPosition == 4) emptyFoldersChecked = true;
                        else if (groupPosition == 5) memoryBoostChecked = true;

                        if (!checkedGroups.contains(groupPosition))
                            checkedGroups.add(groupPosition);

                    }

                    // Apply the header state to every child unless a child row was touched
                    try {
                        if (!(userTouched) && App.getInstance().listDataChild != null) {
                            // Only items whose state differs from the header are changed. For
                            // example, if items of 10 and 20 bytes have only the 10 checked and
                            // the header is turned on, only 20 is added and checkedItemCount rises
                            // by one.
                            for (int i = 0; i < App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).size(); i++) {
                                if (App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).get(i).ischecked != junkcheckboxheader.isChecked()) {
                                    if (groupPosition == 4) {
                                        if (junkcheckboxheader.isChecked())
                                            emptyFolderCount++;
                                        else
                                            emptyFolderCount--;
                                    }
                                    Log.d("IS2", "here");
                                    App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).get(i).ischecked = junkcheckboxheader.isChecked();

                                    updateSelectedSize(App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).get(i).size, App.getInstance().listDataChild.get(listDataHeader.get(groupPosition)).get(i).ischecked);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged();

                }
            });
            junkcheckboxheader.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // A touch on the header checkbox resets the flag, so the header click that
                    // follows applies to the items again.
                    userTouched = false;
                    return false;
                }
            });

            Log.d("CHECKKKG", checkedGroups.toString());

            // Runs on every bind, so the header always reflects checkedGroups, whatever the items'
            // states are.
            if (checkedGroups.contains(groupPosition)) {
                junkcheckboxheader.setChecked(true);
            } else {
                junkcheckboxheader.setChecked(false);
            }

            return convertView;
        }

        public final Drawable getDrawableCompat(@DrawableRes int drawableId) {
            // From Lollipop on the drawable is resolved against the activity theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getResources().getDrawable(drawableId, JunkDeleteScreen.this.getTheme());
            } else {
                return getResources().getDrawable(drawableId);
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * An empty list counts as all checked.
         */
        public final boolean areAllChecked(ArrayList<JunkListWrapper> dataList) {
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).ischecked) return false;
            }
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Adds or removes one item's size and count, then redraws the button label. Both values are
     * clamped at zero, so 5 MB minus 8 MB leaves 0.
     */
    public final void updateSelectedSize(long currsize, boolean isSelected) {

        if (isSelected) {
            selectedSize += currsize;
            checkedItemCount++;
        } else {
            selectedSize -= currsize;
            checkedItemCount--;
        }
        if (selectedSize < 0)
            selectedSize = 0;

        if (checkedItemCount < 0)
            checkedItemCount = 0;

        Log.d("SIZEEEE", currsize + "    " + selectedSize);

        // With no bytes selected, the empty-folder count decides the label. For example, 1 gives
        // "Clean 1 Empty Folder" and 3 gives "Clean 3 Empty Folders". With no folders, the zero
        // label matches the check in the clean button handler.
        if (selectedSize > 0) {
            cleanButton.setText("Clean " + Util.convertBytes(selectedSize) + " Junk");
        } else {
            if (emptyFolderCount > 0) {
                if (emptyFolderCount == 1)
                    cleanButton.setText("Clean 1 Empty Folder");
                else
                    cleanButton.setText("Clean " + emptyFolderCount + " Empty Folders");
            } else
                cleanButton.setText("Clean " + Util.convertBytes(selectedSize) + " Junk");
        }
    }

    // Calls the hidden PackageManager.freeStorage through reflection to trim app caches
    public final void freeStorage() {
        PackageManager pm = getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();
        // Takes the first declared method named freeStorage and then returns, so any later
        // overload is never tried.
        for (final Method m : methods) {
            if (m.getName().equals("freeStorage")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Marshmallow or newer only a two-parameter match is invoked, with 0L and
                    // null. A match with a different parameter count invokes nothing.
                    if (m.getParameterTypes().length == 2) {
                        try {
                            m.invoke(pm, 0L, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Below Marshmallow the call requests Long.MAX_VALUE bytes. Because this
                        // runs inside doInBackground, the failure toast is posted to the UI
                        // thread.
                        m.invoke(pm, Long.MAX_VALUE, null);
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    public final void showJunkDetails(final JunkListWrapper wrapper) {

        // The kind of detail view depends on the entry type. "appcache" opens the system
        // app-details screen for pkg, because cache clearing happens there.
        if (wrapper.type.equalsIgnoreCase("appcache")) {
            Intent intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;

            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", wrapper.pkg, null);
                intent.setData(uri);

            } else {
                // Before Gingerbread there is no app-details action. The settings activity is
                // named directly, and the extra key depends on whether the device runs Froyo.
                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, wrapper.pkg);
            }

            try {
                context.startActivity(intent);
                // The hint names the button to tap, which sits under Storage on Marshmallow or
                // newer. If the settings screen cannot be started, no toast is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(context, "Tap 'Storage > CLEAR CACHE' in the next screen", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "Tap 'CLEAR CACHE' in the next screen", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (wrapper.type.equalsIgnoreCase("usercache")) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_junk_list);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_head);
            ListView list = (ListView) dialog.findViewById(R.id.listjunkfiles);
            try {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);

                // Top and bottom margins of 20 percent of screen height each, for example 384 px
                // on a 1920 px display. The list dialog then fills the middle 60 percent.
                screenHeight = displayMetrics.heightPixels;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        layout.getLayoutParams());
                layoutParams.setMargins(0, (screenHeight * 20 / 100), 0, screenHeight * 20 / 100);
                layout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Button okbtn = (Button) dialog.findViewById(R.id.okbtn);
            okbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shows the entry's own file list, the same list that doInBackground deletes for
            // "usercache".
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, wrapper.fileslist);
            list.setAdapter(adapter);
            dialog.show();
        } else if (wrapper.type.equalsIgnoreCase("temp")) {

            // Lists matching files in wrapper.name taken as a folder. Cleaning a "temp" entry
            // instead uses the parent folder of its path.
            ArrayList<String> templist = listJunkFiles("" + wrapper.name);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_junk_list);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_head);
            ListView list = (ListView) dialog.findViewById(R.id.listjunkfiles);
            try {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);

                screenHeight = displayMetrics.heightPixels;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        layout.getLayoutParams());
                layoutParams.setMargins(0, (screenHeight * 20 / 100), 0, screenHeight * 20 / 100);
                layout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Button okbtn = (Button) dialog.findViewById(R.id.okbtn);
            okbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templist);
            list.setAdapter(adapter);
            dialog.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            // Every other type gets a plain message with name, size and path, where path is left
            // out when it is null.
            if (wrapper.path != null)
                builder.setMessage("Name : " + wrapper.name + "\n\n" + "Path : " + wrapper.path + "\n\n" + "Size : " + Util.convertBytes(wrapper.size));
            else
                builder.setMessage("Name : " + wrapper.name + "\n\n" + "Size : " + Util.convertBytes(wrapper.size));

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Returns the selected bytes minus the checked system-cache rows, but only on Marshmallow or
     * newer with the cache flag on. Otherwise it returns the input unchanged. For example, 120 MB
     * selected with 30 MB of checked cache rows gives 90 MB.
     */
    public final long adjustSizeForCache(long selectedSize) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return selectedSize;
        else if (!cache_checked)
            return selectedSize;
        else {
            // Only the system cache rows still checked are part of the selection.
            long checkedCacheSize = 0;
            ArrayList<JunkListWrapper> cacheItems = App.getInstance().listDataChild.get(listDataHeader.get(1));
            for (int i = 0; i < cacheItems.size(); i++)
                if (cacheItems.get(i).ischecked) checkedCacheSize += cacheItems.get(i).size;
            return selectedSize - checkedCacheSize;
        }

    }

    /**
     * Adds up the size of every entry, checked or not. An empty list gives 0.
     */
    public final long sumSizes(ArrayList<JunkListWrapper> list) {

        long sum = 0;

        for (int i = 0; i < list.size(); i++)
            sum += list.get(i).size;

        return sum;
    }

    /**
     * Returns false only when neither time was ever stored. Otherwise it is true if either the
     * time since cooling is within GlobalData.coolPause or the time since boosting is within
     * GlobalData.boostPause.
     */
    public final boolean isRecentlyCooledOrBoosted(String coolTime, String boostTime) {

        if (coolTime == null && boostTime == null)
            return false;

        return (Util.checkTimeDifference("" + System.currentTimeMillis(), coolTime) <= GlobalData.coolPause) || (Util.checkTimeDifference("" + System.currentTimeMillis(), boostTime) <= GlobalData.boostPause);
    }

    /**
     * Deletes files directly inside folder, without going into subfolders, whose lowercased names
     * end in one of the suffixes. This set also includes "thumbnail" and "thumbnails", which
     * listJunkFiles does not list. The return value is always the empty string.
     */
    public final String deleteJunkFilesIn(String folder) {

        File fol = new File(folder);

        if (fol.isDirectory())
            Log.d("TTTTTTTT", "is directory");
        final String[] currentFiles = fol.list();
        if (fol.isDirectory()) {
            if (currentFiles != null) {
                for (int i = 0; i < currentFiles.length; i++) {
                    if ((currentFiles[i].toLowerCase().endsWith("log")) || (currentFiles[i].toLowerCase().endsWith("xlog")) || (currentFiles[i].equalsIgnoreCase("log")) ||
                            (currentFiles[i].toLowerCase().endsWith("tmp")) || (currentFiles[i].toLowerCase().endsWith("dat")) || (currentFiles[i].toLowerCase().endsWith("journal")) ||
                            (currentFiles[i].toLowerCase().endsWith("cuid")) || (currentFiles[i].toLowerCase().endsWith("bat")) || (currentFiles[i].toLowerCase().endsWith("dk")) ||
                            (currentFiles[i].toLowerCase().endsWith("xml")) || (currentFiles[i].toLowerCase().endsWith("nomedia")) || (currentFiles[i].toLowerCase().endsWith("bin")) ||
                            (currentFiles[i].toLowerCase().endsWith("thumbnail")) || (currentFiles[i].toLowerCase().endsWith("thumbnails")) || (currentFiles[i].toLowerCase().endsWith("js"))
                            || (currentFiles[i].toLowerCase().endsWith("css")) || (currentFiles[i].toLowerCase().endsWith("file")) || (currentFiles[i].toLowerCase().endsWith("idx"))) {

                        File fileToDelete = new File(folder + "/" + currentFiles[i]);
                        fileToDelete.delete();
                        // The media-scanner broadcast is sent for each matching name, whether or
                        // not the delete succeeded.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToDelete)));
                    }
                }
            }
        }
        return "";
    }
}
