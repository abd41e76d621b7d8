/*
 * Finds groups of near-identical photos, shows them in a sectioned four-column grid, lets the user
 * mark copies and deletes the marked files. Scanning runs in a background task that reads
 * duplicatesData.imageList and builds duplicatesData.grouplist on the App singleton.
 * showScanResults or populateGridImages then copies grouplist into duplicateGridImages, and
 * setupAdapter turns that map into a flat SimpleAdapter plus section headers. Deletion picks
 * either plain file deletion or deleteMarkedFiles with a FileUtil fallback, depending on the mount
 * points and their writability; a PERMISSION result leads to the SD card dialog, the tree picker
 * from clickOK, and finally handleDeleteResult. GlobalData.shouldContinue is the shared stop flag
 * that the scan loop, onCancelled and exitOrCancelScan all read.
 */
package com.zenrivik.cleanupmaster.duplicates;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.DialogListners;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.SplashActivity;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.FileUtil;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.MountPoints;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.component.SectionedGridRecyclerViewAdapter;
import com.zenrivik.cleanupmaster.toolbox_module.FilesGridScreen;
import com.zenrivik.cleanupmaster.toolbox_module.FilesGridScreen.DELETION;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * clickOK is this screen's DialogListners callback; it starts the document tree picker, whose
 * result comes back through onActivityResult.
 */
public class DuplicatesScreen extends AppCompatActivity implements DialogListners {
    public TextView sizeView;
    public TextView sizeUnitView;
    public TextView symbolView;
    public int screenWidth;
    public int screenHeight;
    public TextView dupText;
    /**
     * Set in initViews as duplicacyLevel * 10 / 10000 + 0.9, so a level of 50 gives 0.95.
     * addToGroup lowers a value of exactly 1.0 to 0.997 in place, so the scan loop's own
     * comparisons then use 0.997 as well.
     */
    public float similarityThreshold;
    /**
     * Copied from GlobalData in initViews and passed unchanged to
     * DuplicacyUtil.calculateHamingScore for every comparison.
     */
    public int hammingDistance;
    /**
     * Copied from GlobalData.duplicacyTime in initViews and passed as the last argument of every
     * score calculation.
     */
    public int duplicacyTime;
    public LinearLayout actionButtonLayout;
    /**
     * Reset only in deleteSelectedFiles' onPreExecute and raised once for each checked file that
     * could not be removed; onDeleteSuccess sends it as the "not_deleted" extra.
     */
    public int notDeletedCount;
    public String logTag;
    /**
     * Set to this in onCreate and set to null on several exit paths. exitOrCancelScan and the
     * scan's onCancelled use it to build the HomeActivity intent.
     */
    public Context context;
    public ProgressDialog scanProgressDialog;
    public ProgressDialog deleteProgressDialog;
    /**
     * Read from the REDIRECTNOTI extra. When this or notiResultBack is true, leaving the screen
     * opens HomeActivity instead of only finishing.
     */
    public boolean redirectFromNotification;
    public boolean notiResultBack;
    public TextView emptyView;
    public ListView listView;
    public TextView imageCountView;
    /**
     * Keys run from 1 to the number of groups. Being a TreeMap, it iterates in ascending key
     * order, and that order fixes both SimpleAdapter's flat item list and the section start
     * positions.
     */
    public Map<Integer,ArrayList<ImageDetail>> duplicateGridImages;
    public SimpleAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Sized in setupAdapter to the section count and then reused by updateSections as the target
     * array for toArray.
     */
    public SectionedGridRecyclerViewAdapter.Section[] sectionArray;
    public SectionedGridRecyclerViewAdapter sectionedAdapter;
    /**
     * Created in onCreate once context is set, shown by showStoppingDialog and dismissed by the
     * scan task's onCancelled.
     */
    public ProgressDialog stopProgressDialog;
    /**
     * Set by showStoppingDialog. Together with shouldContinue being false, it makes onBackPressed
     * ignore presses while a stop is pending.
     */
    public boolean stopRequested = false;
    /**
     * Stays null until startDuplicateScan runs. exitOrCancelScan picks its exit path from whether
     * this is null and from its status.
     */
    public AsyncTask<String, String, String> scanTask;
    public DuplicatesScreen() {
        notDeletedCount = 0;
        logTag = "DuplicatesScreen";
        stopRequested = false;
    }

    /**
     * From Lollipop on the call goes through ContextCompat; older releases use the deprecated
     * Resources.getDrawable.
     */
    public static final Drawable getDrawable(final Context context, final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_duplicates_screen);
        // Cleared so that onResume rebuilds the whole grid, unless the image viewer is opened from
        // this screen and sets the flag again.
        GlobalData.imageviewed=false;
        final Window w = this.getWindow();
        if (w != null) {
            // The screen is kept on while this activity's window is shown, so a long scan is not
            // broken off by the display sleeping.
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }
        // The scan loop returns as soon as this becomes false. onDestroy, the progress dialog's
        // cancel listener and exitOrCancelScan clear it.
        GlobalData.shouldContinue = true;
        this.initScreenMetrics();
        context = this;
        this.stopProgressDialog = new ProgressDialog(this.context);
        this.initViews();
        this.adjustTextSizes();
        // The notification flags must be read before any path that can exit, because onCancelled
        // and exitOrCancelScan branch on them.
        this.readIntentFlags();
        final boolean isFromNotification = this.getIntent().getBooleanExtra("FROMNOTI", false);
        final boolean alreadyScanned = App.getInstance().duplicatesData.alreadyScanned;
        // A FROMNOTI launch shows the stored results with all marks cleared, an earlier finished
        // scan shows its results as they are, and only otherwise does a new scan start.
        if (isFromNotification) {
            this.unmarkAllAndShowResults();
        } else if (alreadyScanned) {
            Log.d(this.logTag, "alreadyScanned");
            this.showScanResults();
        } else {
            startDuplicateScan();
        }
        // The notification with id 300 is cancelled on every launch, whichever of the three paths
        // ran.
        this.cancelNotification();
        this.onSetupComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getInstance().duplicatesData != null && App.getInstance().duplicatesData.isBackAfterDelete) {
            App.getInstance().duplicatesData.isBackAfterDelete = false;
            // After the image viewer, only the section headers are recounted over the existing
            // map; after a deletion, the map and the adapter are rebuilt from grouplist.
            if(GlobalData.imageviewed){
                updateSections();
            }else {
                this.populateGridImages();
            }

            // When no header groups remain after the refresh, the screen closes; otherwise the
            // list is shown and both summary texts are recomputed.
            if (App.getInstance().duplicatesData.headerlist.size() == 0) {
                this.finish();
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                updateSelectionText();
                updateSizeText();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.dup_screen, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes a scan that is still running return at its next check, so it
        // stops touching this destroyed activity.
        try {
            GlobalData.shouldContinue = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        boolean processed = false;
        if (id == R.id.action_mark) {
            processed = true;
        } else if (id == R.id.action_markall) {
            processed = true;
            this.markAllDuplicates();
        } else if (id == R.id.action_setting) {
            processed = true;
            this.finish();
            this.startActivity(new Intent(this, DuplicateSetttings.class));
            this.context = null;
        } else if (id == R.id.action_unmarkall) {
            processed = true;
            this.unmarkAllDuplicates();
        } else if (id == android.R.id.home) {
            processed = true;
            // Coming from the space manager, or when there are no duplicates, the screen exits
            // straight away; otherwise the user is asked to confirm first.
            if (GlobalData.fromSpacemanager) {
                promptBack();
            } else if (App.getInstance().duplicatesData.totalDuplicates > 0) {
                promptBackDialog();
            } else {
                promptBack();
            }
        }
        if (processed) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (GlobalData.shouldContinue || !stopRequested) {
            if (GlobalData.fromSpacemanager) {
                promptBack();
            } else if (App.getInstance().duplicatesData.totalDuplicates > 0) {
                promptBackDialog();
            } else {
                promptBack();
            }
           return;
        }
    }

    /**
     * Leaves through exitOrCancelScan, which either stops a running scan or exits.
     */
    public void promptBack() {
                this.exitOrCancelScan();

    }

    /**
     * Asks for confirmation only while duplicates exist. With none left, it drops the context and
     * finishes without showing a dialog.
     */
    public void promptBackDialog(){
        if (App.getInstance().duplicatesData.totalDuplicates > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(DuplicatesScreen.this);
            ad.setCancelable(false);
            ad.setMessage("Do you want to go back? This will clear scan results.");
            ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitOrCancelScan();
                }
            });
            ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            ad.show();
        } else {
            this.context = null;
            this.finish();
        }
    }

    /**
     * Groups every photo in imageList on a background thread. Each photo first goes through
     * addToGroup, which uses a >= comparison. The loop below then compares it again with each
     * group's first child, using a strict > against the same threshold, and adds it to the first
     * group that passes, unless that group already holds its path. If no group passes, a new
     * one-photo group is appended.
     */
    public final void startDuplicateScan() {
        Log.d("SIZEEEEEE", "createGroups = 11");
            this.scanTask = new AsyncTask<String, String, String>() {

                public String doInBackground(final String... params) {
                    // Emptied first, so every scan builds its groups from nothing.
                    App.getInstance().duplicatesData.grouplist.clear();
                    publishProgress("Searching for duplicates...");
                    // running count of matches that joined a group already holding more than one photo
                    int maincount = 0;
                    try {
                        for (int currimagelist = 0; currimagelist < App.getInstance().duplicatesData.imageList.size(); ++currimagelist) {
                            final ImageDetail image_detail = App.getInstance().duplicatesData.imageList.get(currimagelist);
                            DuplicatesScreen.callAddToGroups(DuplicatesScreen.this, image_detail);
                            boolean is_score_higher = false;
                            for (int i = 0; i < App.getInstance().duplicatesData.grouplist.size(); ++i) {
                                // Checked once per group comparison, so a cancel takes effect in
                                // the middle of a photo, not only between photos.
                                if (!GlobalData.shouldContinue) {
                                    return null;
                                }
                                final double compare_score = DuplicacyUtil.calculateHamingScore((App.getInstance().duplicatesData.grouplist.get(i)).children.get(0), image_detail, DuplicatesScreen.getHammingDistance(DuplicatesScreen.this), DuplicatesScreen.getDuplicacyTime(DuplicatesScreen.this));
                                if (compare_score > DuplicatesScreen.getSimilarityThreshold(DuplicatesScreen.this)) {
                                    is_score_higher = true;
                                    // Counted before the photo is added, so only matches against
                                    // groups that already hold two or more photos raise maincount.
                                    if (App.getInstance().duplicatesData.grouplist.get(i).children.size() > 1) {
                                        ++maincount;
                                    }
                                    // The path comparison ignores case, so the same file is never
                                    // listed twice in one group, even though addToGroup may have
                                    // placed it there already.
                                    if (DuplicatesScreen.callIsNotDuplicateInList(DuplicatesScreen.this, App.getInstance().duplicatesData.grouplist.get(i).children, image_detail)) {
                                        App.getInstance().duplicatesData.grouplist.get(i).children.add(image_detail);
                                    }
                                    // Integer division gives the percentage. For photo index 37 of
                                    // 150, that is 3700 / 150 = 24, shown as "24% completed".
                                    publishProgress((currimagelist * 100 / App.getInstance().duplicatesData.imageList.size()) + "% completed" + "\n" + maincount + " Duplicate photos found.");
                                    break;
                                }
                            }
                            // No existing group passed the strict threshold, so the photo starts a
                            // group of its own.
                            if (!is_score_higher) {
                                final DuplicateGroup duplicateGroup = new DuplicateGroup();
                                duplicateGroup.children = new ArrayList<>();
                                duplicateGroup.children.add(image_detail);
                                App.getInstance().duplicatesData.grouplist.add(duplicateGroup);
                            }
                            if (!GlobalData.shouldContinue) {
                                return null;
                            }
                            if (App.getInstance().duplicatesData != null) {
                                // The displayed list is refreshed after every photo, so it follows
                                // the groups as they grow.
                                App.getInstance().duplicatesData.fillDisplayedImageList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Runs on the main thread and puts each published string into the scan progress
                // dialog.
                public void onProgressUpdate(final String... values) {
                    try {
                        DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).setMessage("" + values[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onProgressUpdate(values);
                }

                // AsyncTask calls this instead of onPostExecute after cancel(true). It acts only
                // when shouldContinue is already false, which both cancel routes set before
                // cancelling.
                public void onCancelled() {
                    Log.d("ONCANCEL", "111111");
                    if (!GlobalData.shouldContinue) {
                        Log.d("ONCANCEL", "22222");
                        DuplicatesScreen.getStopProgressDialog(DuplicatesScreen.this).dismiss();
                        // Without the notification flags, all stored scan data is cleared and the
                        // screen finishes; with either flag, HomeActivity is opened and the screen
                        // finishes.
                        if (!DuplicatesScreen.isRedirectFromNotification(DuplicatesScreen.this) && !DuplicatesScreen.isNotiResultBack(DuplicatesScreen.this)) {
                            Log.d("ONCANCEL", "33333");
                            App.getInstance().duplicatesData.clearAll();
                            DuplicatesScreen.setCurrentContext(DuplicatesScreen.this, null);
                            DuplicatesScreen.this.finish();
                        } else {
                            DuplicatesScreen.this.startActivity(new Intent(DuplicatesScreen.currentContext(DuplicatesScreen.this), HomeActivity.class));
                            DuplicatesScreen.this.finish();
                        }
                    }
                    super.onCancelled();
                }

                // Sets the executing flag and shows a dialog that back can cancel but an outside
                // touch cannot.
                public void onPreExecute() {
                    Log.d("SIZEEEEEE", "preex = 11");
                    GlobalData.isExecuting = true;
                    DuplicatesScreen.setScanProgressDialog(DuplicatesScreen.this, new ProgressDialog(DuplicatesScreen.this));
                    DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).setCancelable(true);
                    DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).setCanceledOnTouchOutside(false);
                    DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).setMessage("loading...");
                    DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).show();
                    DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialog) {
                            // The stop flag is cleared before exitOrCancelScan runs, so the loop
                            // stops and onCancelled takes its clean-up branch.
                            GlobalData.shouldContinue = false;
                            DuplicatesScreen.callExitOrCancelScan(DuplicatesScreen.this);
                        }
                    });
                    super.onPreExecute();
                }

                public void onPostExecute(final String result) {
                    Log.d("SIZEEEEEE", "onPostExecute = 33");
                    // The flat input list is dropped once grouping is done, because grouplist now
                    // holds the photos. The collector calls that follow only request a collection.
                    App.getInstance().duplicatesData.imageList = null;
                    System.runFinalization();
                    Runtime.getRuntime().gc();
                    System.gc();
                    try {
                        DuplicatesScreen.getScanProgressDialog(DuplicatesScreen.this).dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Results are built only after the progress dialog is dismissed, and
                    // isExecuting is cleared after that.
                    DuplicatesScreen.callShowScanResults(DuplicatesScreen.this);
                    GlobalData.isExecuting = false;
                    super.onPostExecute(result);
                }
            };
            this.scanTask.execute(new String[0]);
        }

    /**
     * Recounts the section headers over the current map without replacing the adapter. Each
     * section starts at the running total of earlier group sizes: groups of 3 and 2 give starts 0
     * and 3, with headers "Group: 1" and "Group: 2". A group with one of three checked shows
     * "1/3".
     */
    public final void updateSections(){
        final List<SectionedGridRecyclerViewAdapter.Section> sections =
                new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        int i = 0;
        for (Map.Entry<Integer, ArrayList<ImageDetail>> newent : duplicateGridImages.entrySet()) {
            ArrayList<ImageDetail> tempList = newent.getValue();
            int itemselected = 0;
            for (int x = 0; x < tempList.size(); x++) {
                if (tempList.get(x).ischecked) {
                    itemselected++;
                }
            }
            sections.add(new SectionedGridRecyclerViewAdapter.Section(i, "Group: " + newent.getKey(), tempList.size() + "", itemselected + "/" + tempList.size()));
            i = i + tempList.size();
        }

        // List.toArray fills sectionArray when its length fits, and otherwise returns a new array
        // of the right size.
        sectionedAdapter.setSections(sections.toArray(sectionArray));
    }

    @Override
    public void clickOK() {
        final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivityForResult(intent, FilesGridScreen.REQUEST_SD_TREE);
    }

    /**
     * Runs the deletion off the main thread with a horizontal progress dialog that cannot be
     * cancelled. onPostExecute then maps the DELETION result to the result screen, a toast or the
     * SD card dialog.
     */
    public final void deleteSelectedFiles() {
        new AsyncTask<Void, Integer, DELETION>() {
            @Override
            protected void onPreExecute() {
                // The failure counter starts at zero for each run, so the count reported to the
                // result screen covers only this run.
                notDeletedCount=0;
                super.onPreExecute();
                deleteProgressDialog = new ProgressDialog(DuplicatesScreen.this);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                deleteProgressDialog.setTitle( "Cleaning...");
                deleteProgressDialog.setCanceledOnTouchOutside(false);
                deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                deleteProgressDialog.setCancelable(false);
                // The bar's maximum is the number of files selected for deletion, and each
                // successful removal moves it forward by one.
                deleteProgressDialog.setMax(App.getInstance().duplicatesData.selectedForDelete().size());
                deleteProgressDialog.show();


            }

            // Walks every group and tries each checked photo. When a file is removed, its node
            // leaves the shared data and its child leaves the group; j steps back and
            // childrenCount shrinks, so the element that moved into slot j is not skipped. With
            // [A✓, B✓, C], removing A gives [B, C], and j goes from -1 back to 0, so B is checked
            // next.
            private DELETION performDeletion() {
                int progressCount = 0;
                try{
                    for (int i = 0; i < App.getInstance().duplicatesData.grouplist.size(); i++) {
                        int childrenCount=App.getInstance().duplicatesData.grouplist.get(i).children.size();
                        for (int j = 0; j < childrenCount; j++){
                            ImageDetail imageDetail = App.getInstance().duplicatesData.grouplist.get(i).children.get(j);
                            if (imageDetail.ischecked) {
                                File file = new File(imageDetail.path);
                                if (deleteFile(file)) {
                                    App.getInstance().duplicatesData.removeNode(imageDetail);
                                    App.getInstance().duplicatesData.grouplist.get(i).children.remove(j);
                                    progressCount = progressCount + 1;
                                    deleteProgressDialog.setProgress(progressCount);
                                    j=j-1;
                                    childrenCount=childrenCount-1;
                                } else {
                                    notDeletedCount = notDeletedCount + 1;
                                }

                            }
                        }

                    }
                }catch (Exception e) {
                    // Any exception ends the whole pass with ERROR. Files already deleted stay
                    // removed from the lists.
                    return DELETION.ERROR;
                }
                // Without an error, the result reflects only whether some files were left
                // undeleted.
                if(notDeletedCount>0){
                    return DELETION.NOTDELETION;
                }else{
                    return DELETION.SUCCESS;
                }
            }
            // A file that does not exist counts as deleted. Otherwise success means the file no
            // longer exists after delete(), whatever delete() returned.
            private boolean deleteFile(File file) {
                boolean deleted = true;
                if (file.exists()) {
                    file.delete();
                    deleted = !file.exists();
                    if (deleted) {
                        onFileRemoved(file);
                    } else if (deleted) {
                        onFileRemoved(file);
                    }
                } else {
                    onFileRemoved(file);
                }
                return deleted;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

                super.onProgressUpdate(values);
                deleteProgressDialog.setProgress(values[0]);
            }

            @Override
            protected DELETION doInBackground(Void... voids) {
                if(FileUtil.IsDeletionBelow6()){
                    return  performDeletion();
                }else{
                    ArrayList<String> storagepaths = MountPoints.returnMountPOints();
                    if(storagepaths==null){
                        return  performDeletion();
                    }else if(storagepaths.size()==1){
                        return  performDeletion();
                    }else{
                            File file = new File(storagepaths.get(1));
                            // File.listFiles returns null when the path is not a readable
                            // directory, and such a volume is handled as if there were no second
                            // volume.
                            if (file.listFiles() != null) {
                                if (file.listFiles().length != 0) {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                        if (canWriteBothVolumes(storagepaths)) {
                                            return deleteMarkedFiles();
                                        }else{
                                            return DELETION.PERMISSION;
                                        }
                                    } else {
                                        return DELETION.SUCCESS;
                                    }
                                } else {
                                    return performDeletion();
                                }
                            }else{
                                return performDeletion();
                            }
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            private boolean canWriteBothVolumes(ArrayList<String> storagepaths) {
                if(FileUtil.isWritableNormalOrSaf(DuplicatesScreen.this,new File(storagepaths.get(0)))){
                if(FileUtil.isWritableNormalOrSaf(DuplicatesScreen.this,new File(storagepaths.get(1)))){
                    return true;
                }
                }
                return false;
            }

                @Override
                protected void onPostExecute(DELETION res) {
                    super.onPostExecute(res);
                    if (deleteProgressDialog != null) {
                        deleteProgressDialog.dismiss();
                    }
                    // Only FLAG_KEEP_SCREEN_ON is cleared here.
                    DuplicatesScreen.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    switch (res){
                        case SUCCESS:
                            onDeleteSuccess();
                            break;

                        case SELECTION:
                            Toast.makeText(DuplicatesScreen.this, "Please select at least one photo.", Toast.LENGTH_SHORT).show();
                            break;

                        case ERROR:
                            Toast.makeText(DuplicatesScreen.this, "Deletion Error", Toast.LENGTH_LONG).show();
                            break;
                        case PERMISSION:
                            showSdCardDialog();
                            break;
                        case NOTDELETION:
                            onDeleteSuccess();
                            break;
                    }
                }
            }.execute();
    }

    /**
     * Called once the tree picker returns RESULT_OK. It runs deleteMarkedFiles in the background
     * with the same progress dialog and the same dispatch of results as deleteSelectedFiles. An
     * exception while starting the task is swallowed.
     */
    public final void handleDeleteResult(final int requestCode, final int resultCode, final Intent resultData) {
        try {
            new AsyncTask<Void, Void, DELETION>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                protected DELETION doInBackground(Void... params) {
                        // On Android 5 the picker result is first handed to
                        // FilesGridScreen.onActivityResultLollipop, before the marked files are
                        // deleted.
                        if (FileUtil.isSystemAndroid5()) {
                            FilesGridScreen.onActivityResultLollipop(DuplicatesScreen.this, requestCode, resultCode, resultData);
                        }
                        return DuplicatesScreen.callDeleteMarkedFiles(DuplicatesScreen.this);
                }

                @Override
                protected void onPreExecute() {
                    deleteProgressDialog = new ProgressDialog(DuplicatesScreen.this);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    deleteProgressDialog.setTitle( "Cleaning...");
                    deleteProgressDialog.setCanceledOnTouchOutside(false);
                    deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    deleteProgressDialog.setCancelable(false);
                    deleteProgressDialog.setMax(App.getInstance().duplicatesData.selectedForDelete().size());
                    deleteProgressDialog.show();
                }

                @Override
                protected void onPostExecute(DELETION res) {
                    if (deleteProgressDialog != null) {
                        deleteProgressDialog.dismiss();
                    }
                    DuplicatesScreen.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    switch (res){
                        case SUCCESS:
                            onDeleteSuccess();
                            break;

                        case ERROR:
                            Toast.makeText(DuplicatesScreen.this, "Deletion Error", Toast.LENGTH_LONG).show();
                            break;
                        case PERMISSION:
                            showSdCardDialog();
                            break;
                        case NOTDELETION:
                            onDeleteSuccess();
                            break;
                    }
                }
            }.execute();

        } catch (Exception e) {

        }
    }

    public final void onDeleteSuccess() {
        // The recovered space is read and formatted before reset, filterGroupList and refresh run
        // on the shared data, so the figure shown covers this deletion.
        long deleted_size = App.getInstance().duplicatesData.recoveredSpace;
        String deletedSpace = Util.convertBytes(deleted_size);

        App.getInstance().duplicatesData.reset();
        // This flag makes onResume rebuild the grid from the filtered groups when the user returns
        // from the result screen, which is started without finishing this one.
        App.getInstance().duplicatesData.isBackAfterDelete = true;
        App.getInstance().duplicatesData.filterGroupList();
        App.getInstance().duplicatesData.refresh();

        Intent resultIntent = new Intent(DuplicatesScreen.this, CpuCoolerResultActivity.class);
        resultIntent.putExtra("DATA", deletedSpace + "");
        resultIntent.putExtra("not_deleted", notDeletedCount);
        resultIntent.putExtra("TYPE", "DUPLICATE");
        GlobalData.afterDelete = true;
        DuplicatesScreen.this.startActivity(resultIntent);

    }

    /**
     * Marks through the shared data, rebuilds the grid so the checkboxes match, and then writes
     * the summary. One photo reads "1 photo selected (size)" and more read "N photos selected
     * (size)".
     */
    public final void markAllDuplicates() {
        App.getInstance().duplicatesData.markAll();
        populateGridImages();
        if (App.getInstance().duplicatesData.totalselected == 0L) {
            dupText.setText("No photos selected");
        } else if (App.getInstance().duplicatesData.totalselected == 1L) {
            dupText.setText("1 photo selected (" + Util.convertBytes(App.getInstance().duplicatesData.totalselectedSize) + ")");
        } else {
            dupText.setText(App.getInstance().duplicatesData.totalselected + " photos selected "+"(" + Util.convertBytes(App.getInstance().duplicatesData.totalselectedSize) + ")");
        }
        this.invalidateOptionsMenu();


    }

    public final void showSdCardDialog() {
        SplashActivity.showdialog_sdcard(this, this);

    }

    /**
     * Each checked file is first tried with File.delete; a true return counts only if the file is
     * gone afterwards. If that fails, FileUtil.deleteFile is tried, and a still-failed result gets
     * one more FileUtil.deleteFile call. The list handling and the result mapping match
     * performDeletion, and onFileRemoved runs for each removed file.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final DELETION deleteMarkedFiles() {
        int progressCount = 0;
        try{
            for (int i = 0; i < App.getInstance().duplicatesData.grouplist.size(); i++) {
                int childrenCount=App.getInstance().duplicatesData.grouplist.get(i).children.size();
                for (int j = 0; j < childrenCount; j++){
                    ImageDetail imageDetail = App.getInstance().duplicatesData.grouplist.get(i).children.get(j);
                    if (imageDetail.ischecked) {
                        File file = new File(imageDetail.path);
                        boolean deleted = false;
                        if (file.delete()) {
                            deleted = !file.exists();
                        } else {
                            deleted = FileUtil.deleteFile(DuplicatesScreen.this, file);
                        }
                        if (deleted==false) {
                            deleted = FileUtil.deleteFile(DuplicatesScreen.this, file);
                        }
                        if (deleted) {
                            App.getInstance().duplicatesData.removeNode(imageDetail);
                            App.getInstance().duplicatesData.grouplist.get(i).children.remove(j);
                            progressCount = progressCount + 1;
                            j=j-1;
                            childrenCount=childrenCount-1;
                            deleteProgressDialog.setProgress(progressCount);
                            onFileRemoved(file);
                        } else {
                            notDeletedCount = notDeletedCount + 1;
                        }

                    }
                }

            }
        }catch (Exception e) {
            return DELETION.ERROR;
        }
        if(notDeletedCount>0){
            return DELETION.NOTDELETION;
        }else{
            return DELETION.SUCCESS;
        }

    }

    /**
     * Clears every mark in the shared data and rebuilds the grid, so all checkboxes show
     * unchecked.
     */
    public final void unmarkAllDuplicates() {
        App.getInstance().duplicatesData.unmarkAll();
        populateGridImages();
        dupText.setText("No photos selected");
        this.invalidateOptionsMenu();
    }

    public final void cancelNotification() {
        try {
            final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // 300 is the id this screen cancels; any exception from the lookup or the cancel is
            // only printed.
            nm.cancel(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readIntentFlags() {
        this.redirectFromNotification = this.getIntent().getBooleanExtra("REDIRECTNOTI", false);
        this.notiResultBack = this.getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

    }

    /**
     * The pixel size of the default display is kept in the activity and also copied to GlobalData
     * for other screens.
     */
    public final void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        GlobalData.deviceHeight = screenHeight;
        GlobalData.deviceWidth = screenWidth;
    }

    /**
     * Needs screenHeight from initScreenMetrics and the views from initViews.
     */
    public final void adjustTextSizes() {
        // The three labels are fitted to 10%, 5% and 3% of
        // the screen height; with a height of 1920, that is 192px, 96px and 57px.
        this.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(this.sizeView.getTypeface(), (this.screenHeight * 10) / 100));
        this.sizeUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(this.sizeUnitView.getTypeface(), (this.screenHeight * 5) / 100));
        this.symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(this.symbolView.getTypeface(), (this.screenHeight * 3) / 100));
    }

    public final void onSetupComplete() {
    }

    public final void onFileRemoved(final File file) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == FilesGridScreen.REQUEST_SD_TREE && resultCode == RESULT_OK) {
            this.handleDeleteResult(requestCode, resultCode, resultData);
        }
    }

    public final void initViews() {
        recyclerView = (RecyclerView) this.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // Four columns. The section adapter places its headers between the thumbnails of this
        // grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        GlobalData.fromdup=true;
        this.emptyView = (TextView) this.findViewById(R.id.tvnoduplicates);
        this.dupText = (TextView) this.findViewById(R.id.dup_text);
        this.actionButtonLayout = (LinearLayout) this.findViewById(R.id.dup_btn_layout);
        this.imageCountView = (TextView) this.findViewById(R.id.imagecount);
        this.sizeView = (TextView) this.findViewById(R.id.dupdisplay_sizetv);
        this.sizeUnitView = (TextView) this.findViewById(R.id.junkdisplay_sizetv_unit);
        this.symbolView = (TextView) this.findViewById(R.id.symbol);
        this.imageCountView.setVisibility(View.GONE);
        // Maps the user's level into a score threshold. Level 0 gives 0.9, level 50 gives 0.95 and
        // level 100 gives 1.0.
        this.similarityThreshold = (float) (GlobalData.duplicacyLevel * 10.0f / 10000.0f + 0.9);
        this.hammingDistance = GlobalData.duplicacyDist;
        this.duplicacyTime = GlobalData.duplicacyTime;
        this.listView = (ListView) this.findViewById(R.id.listview);
        // A TreeMap keeps the group keys in ascending order for every iteration over the map.
        this.duplicateGridImages = new TreeMap<Integer, ArrayList<ImageDetail>>();
    }

    /**
     * There are three cases. With a running scan, the first block clears the flag and cancels the
     * task; the status reads RUNNING until the task finishes, so the second block shows the
     * stopping dialog and onCancelled closes the screen later. With a finished scan, the second
     * block finishes the screen or opens HomeActivity. With no scan task, the first block finishes
     * the screen or opens HomeActivity, and the second block then finishes it.
     */
    public final void exitOrCancelScan() {
        try {
            if (this.scanTask != null) {
                if (this.scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                    GlobalData.shouldContinue = false;
                    this.scanTask.cancel(true);
                }
            } else if (!this.redirectFromNotification && !this.notiResultBack) {
                this.finish();
            } else {
                this.startActivity(new Intent(this.context, HomeActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scanTask != null) {
            if (this.scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                showStoppingDialog();
            } else if (!redirectFromNotification && !notiResultBack) {
                finish();
            } else {
                startActivity(new Intent(context,HomeActivity.class));
            }
        }else{
            finish();
        }
    }

    /**
     * Sets stopRequested so onBackPressed ignores presses, and shows a dialog that cannot be
     * cancelled; onCancelled dismisses it.
     */
    public final void showStoppingDialog() {
        stopRequested = true;
                stopProgressDialog.setCancelable(false);
                stopProgressDialog.setCanceledOnTouchOutside(false);
                stopProgressDialog.setMessage( "Stopping scan, please wait...");
                stopProgressDialog.show();
                stopProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

    }

    /**
     * Clears all marks in the shared data before the stored results are shown.
     */
    public final void unmarkAllAndShowResults() {
        App.getInstance().duplicatesData.unmarkAll();
        this.showScanResults();
    }

    /**
     * Builds the sections the same way updateSections does, then replaces both adapters. The new
     * SimpleAdapter flattens the map in the same key order, so each section start points at the
     * first thumbnail of its group.
     */
    public void setupAdapter() {
        List<SectionedGridRecyclerViewAdapter.Section> sections =
                new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        int i = 0;
        for (Map.Entry<Integer, ArrayList<ImageDetail>> newent : duplicateGridImages.entrySet()) {
            ArrayList<ImageDetail> tempList = newent.getValue();
            int itemselected = 0;
            for (int x = 0; x < tempList.size(); x++) {
                if (tempList.get(x).ischecked) {
                    itemselected++;
                }
            }
            sections.add(new SectionedGridRecyclerViewAdapter.Section(i, "Group: " + newent.getKey(), tempList.size() + "", itemselected + "/" + tempList.size()));
            i = i + tempList.size();
        }
        adapter = new SimpleAdapter(DuplicatesScreen.this, duplicateGridImages);
        sectionArray = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter = new
                SectionedGridRecyclerViewAdapter(this, R.layout.section, recyclerView, adapter);
        sectionedAdapter.setSections(sections.toArray(sectionArray));
        recyclerView.setAdapter(sectionedAdapter);
    }

    /**
     * Rebuilds the map with keys 1 to n from grouplist. Each list is new, but the ImageDetail
     * objects are the same ones, so a checkbox change in the grid is seen through grouplist by the
     * deletion passes. fillheaderList must run before setupAdapter.
     */
    public final void populateGridImages() {
        duplicateGridImages.clear();
        int i = 0;
        for (int x = 0; x < App.getInstance().duplicatesData.grouplist.size(); x++) {
            i++;
            ArrayList<ImageDetail> tempList = new ArrayList<ImageDetail>();
            int childSize = App.getInstance().duplicatesData.grouplist.get(x).children.size();
            for (int y = 0; y < childSize; y++) {
                tempList.add(App.getInstance().duplicatesData.grouplist.get(x).children.get(y));
            }
            duplicateGridImages.put(i, tempList);
        }
        App.getInstance().duplicatesData.fillheaderList();
        setupAdapter();
    }


    /**
     * The selected count and its byte size come from the shared data's running totals, with a
     * singular form for one photo.
     */
    public final void updateSelectionText() {
        if (App.getInstance().duplicatesData.totalselected == 0) {
            dupText.setText("No photos selected");
        } else if (App.getInstance().duplicatesData.totalselected == 1) {
            dupText.setText("1 photo selected " + "(" + Util.convertBytes(App.getInstance().duplicatesData.totalselectedSize) + ")");
        } else {
            dupText.setText(App.getInstance().duplicatesData.totalselected + " photos selected "+"(" + Util.convertBytes(App.getInstance().duplicatesData.totalselectedSize) + ")");
        }
    }

    public final void updateSizeText() {
        int totalDuplicates = App.getInstance().duplicatesData.totalDuplicates;
            // The number and its unit go into two views, so each can keep the text size set by
            // adjustTextSizes.
            sizeView.setText("" + Util.convertBytes_only(App.getInstance().duplicatesData.totalDuplicatesSize));
		    sizeUnitView.setText("" + Util.convertBytes_unit(App.getInstance().duplicatesData.totalDuplicatesSize));

    }

    /**
     * Confirmation dialog before deletion. Cancel only closes it; continue starts
     * deleteSelectedFiles and then closes it. Neither back nor an outside touch dismisses it.
     */
    public final void showScanningDialog() {
        final Dialog dialog = new Dialog(DuplicatesScreen.this);
        // FEATURE_NO_TITLE has to be requested before setContentView. The
        // transparent ColorDrawable lets the layout draw its own background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        dialog.setContentView(R.layout.dialog_junk_cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ImageView icon = (ImageView)dialog.findViewById(R.id.dialog_img);
        icon.setImageDrawable(ContextCompat.getDrawable(DuplicatesScreen.this, R.drawable.dg_cpu_colored));
        ((TextView)dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.duplicate));
        TextView textView = (TextView)dialog.findViewById(R.id.dialog_msg);
        textView.setText(getResources().getString(R.string.social_scanning_txt));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_countinue).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                DuplicatesScreen.callDeleteSelectedFiles(DuplicatesScreen.this);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * filterGroupList runs before the groups are copied, so the map holds only the filtered
     * groups, keyed 1 to n. Here the summary uses the form "N photos selected/size" for any
     * non-zero count.
     */
    public final void showScanResults() {
        final int size = App.getInstance().duplicatesData.grouplist.size();
        Log.d(this.logTag, "createGroups " + size);
        App.getInstance().duplicatesData.filterGroupList();
        int i = 0;
        for (int x = 0; x < App.getInstance().duplicatesData.grouplist.size(); x++) {
            i++;
            ArrayList<ImageDetail> tempList = new ArrayList<ImageDetail>();
            int childSize = App.getInstance().duplicatesData.grouplist.get(x).children.size();
            for (int y = 0; y < childSize; y++) {
                tempList.add(App.getInstance().duplicatesData.grouplist.get(x).children.get(y));
            }
            duplicateGridImages.put(i, tempList);
        }
        App.getInstance().duplicatesData.fillheaderList();
        setupAdapter();
        if (App.getInstance().duplicatesData.totalselected == 0) {
            dupText.setText("No photos selected");
        } else {
            dupText.setText(App.getInstance().duplicatesData.totalselected + " photos selected/" + Util.convertBytes(App.getInstance().duplicatesData.totalselectedSize));
        }
        // With no header groups, the empty view replaces the list. The count view ends up hidden
        // in both cases.
        if (App.getInstance().duplicatesData.headerlist.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.imageCountView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.imageCountView.setVisibility(View.VISIBLE);
        }
        imageCountView.setVisibility(View.GONE);
        App.getInstance().duplicatesData.refresh();
        updateSizeText();
        this.setupDeleteButton();
        this.invalidateOptionsMenu();
    }

    /**
     * Non-subscribers are sent to the subscription screen. Subscribers get a toast when nothing is
     * marked, and the confirmation dialog otherwise.
     */
    public final void setupDeleteButton() {
        this.actionButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if(BillingHelper.isSubscriber()) {
                if (App.getInstance().duplicatesData.totalselected == 0) {
                    Toast.makeText(DuplicatesScreen.this, "Please select at least one photo.", Toast.LENGTH_SHORT).show();
                } else {
                    DuplicatesScreen.callShowScanningDialog(DuplicatesScreen.this);
                }
            }else{
                    BillingHelper.openSubscriptionActivity(DuplicatesScreen.this);
            }
            }
        });
    }

    /**
     * Returns false as soon as a child has the same path, ignoring case. A null path on the new
     * image becomes the text "null" through the string concatenation.
     */
    public final boolean isNotDuplicateInList(final ArrayList<ImageDetail> childList, final ImageDetail currentImage) {
        for (int i = 0; i < childList.size(); ++i) {
            if (childList.get(i).path.equalsIgnoreCase("" + currentImage.path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the image to the first group whose first child scores at least the threshold, and
     * otherwise appends a new group of one. An empty grouplist always leads to a new group.
     */
    public final void addToGroup(final ImageDetail currentImage) {
        boolean notgrouped = true;
        for (int i = 0; i < App.getInstance().duplicatesData.grouplist.size(); ++i) {
            double compare_score = 0.0;
            compare_score = DuplicacyUtil.calculateHamingScore((App.getInstance().duplicatesData.grouplist.get(i)).children.get(0), currentImage, this.hammingDistance, this.duplicacyTime);
            if (this.similarityThreshold == 1.0f) {
                this.similarityThreshold = 0.997f;
            }
            if (compare_score >= this.similarityThreshold) {
                App.getInstance().duplicatesData.grouplist.get(i).children.add(currentImage);
                notgrouped = false;
                break;
            }else{
                notgrouped=true;
            }
        }
        if (notgrouped) {
            final DuplicateGroup duplicateGroup = new DuplicateGroup();
            duplicateGroup.children = new ArrayList<ImageDetail>();
            duplicateGroup.children.add(currentImage);
            App.getInstance().duplicatesData.grouplist.add(duplicateGroup);
        }
    }

    /**
     * Flattens the group map into one list in the map's key order. Item positions therefore match
     * the section starts that setupAdapter computes.
     */
    public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
        public final Context context;
        public final ArrayList<ImageDetail> items;
        public final int itemWidth;
        public final int itemHeight;
        public int COUNT;


        public SimpleAdapter(Context context, Map<Integer, ArrayList<ImageDetail>> groups) {
            this.COUNT = 0;
            this.context = context;
            // Thumbnails are requested at 83.33 x 76.33 dp. At density 2.0 that is 167 x 153
            // pixels.
            this.itemWidth =dpToPx(83.33f);
            this.itemHeight =dpToPx(76.33f);
            Iterator iterator = groups.entrySet().iterator();
            ArrayList<ImageDetail> allImages = new ArrayList<ImageDetail>();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();
                ArrayList<ImageDetail> group = (ArrayList<ImageDetail>)pair.getValue();
                COUNT+=group.size();
                allImages.addAll(group);
            }
            // The list is created with room for COUNT items and then filled position by position,
            // in the same order as the map.
            this.items = new ArrayList<ImageDetail>(COUNT);
            for (int x = 0; x < COUNT; ++x) {

                this.addItem(x,allImages.get(x));
            }
        }
        public final int dpToPx(float px) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: 83.33 at density 3.0
            // gives 250.49, which becomes 250.
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (px * density + 0.5f);
        }


        public void addItem(int position, ImageDetail info) {
            items.add(position, info);
            notifyItemInserted(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder holder, int position) {
            // The checkbox is set from the model each time, so a recycled holder never shows a
            // previous item's state.
            final ImageDetail detail = items.get(position);
            if(detail.ischecked) {
                holder.imgchk.setChecked(true);
            }else{
                holder.imgchk.setChecked(false);
            }
            // Glide loads the file at the thumbnail size with center crop, and broken_thumb serves
            // as both placeholder and error image.
            Glide.with(context).load(new File(detail.path)) .override(this.itemWidth, this.itemHeight).placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb).centerCrop().into(holder.img);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped photo's group is stored for the viewer. Setting isBackAfterDelete
                    // and imageviewed makes onResume only recount the sections on return, without
                    // rebuilding the grid.
                    App.getInstance().duplicatesData.currentList=null;
                    App.getInstance().duplicatesData.currentList = callFindGroupByPath(DuplicatesScreen.this, ""+detail.path);
                    Intent i = new Intent(DuplicatesScreen.currentContext(DuplicatesScreen.this), ImageViewerScreen.class);
                    i.putExtra("INFO", "NAME: " + detail.name + "\n\nPATH: " + detail.path + "\n\nWIDTH: " + detail.width + "\n\nHEIGHT: " + detail.height + "\n\nSIZE: " + Util.convertBytes(detail.size));
                    i.putExtra("PATH", ""+detail.path);
                    App.getInstance().duplicatesData.isBackAfterDelete = true;
                    GlobalData.imageviewed=true;
                    startActivity(i);
                }
            });
            holder.imgchk.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The model follows the checkbox at once, so when the group is counted below,
                    // the photo just checked is already included.
                    detail.ischecked=holder.imgchk.isChecked();
                    ArrayList<ImageDetail> tempList=null;
                    if(detail.ischecked) {
                        //check if all images of a group is selected
                        int count2=0;
                        int count1=0;
                        int grp=0;
                        // Finds the group holding this path and counts its checked photos. grp
                        // stays 0 until the group is found, and keys start at 1, so only that
                        // group is counted. Two of three checked plus this one gives count1 = 3 =
                        // count2.
                        for (Integer grpkey : duplicateGridImages.keySet()) {
                            try{
                                tempList = new ArrayList<ImageDetail>(duplicateGridImages.get(grpkey));
                                for (int x = 0; x < tempList.size(); x++) {
                                    if (tempList.get(x).path.equals(detail.path)) {
                                        count2 = tempList.size();
                                        grp=grpkey;
                                        break;
                                    }

                                }

                                for (int x = 0; x < tempList.size(); x++) {
                                    if(grp==grpkey) {
                                        if (tempList.get(x).ischecked) {
                                            count1++;
                                        }
                                    }
                                }
                            }finally {
                                // Only the copied list is cleared; the list in the map is left as
                                // it was.
                                tempList.clear();
                            }

                        }

                        holder.imgchk.setChecked(true);
                        App.getInstance().duplicatesData.selectNode(detail);
                        // Marking every photo of a group is refused. The selection just recorded
                        // is undone in the model, the checkbox and the shared totals, and a toast
                        // explains why.
                        if(count2==count1) {
                            detail.ischecked=false;
                            holder.imgchk.setChecked(false);
                            Toast.makeText(DuplicatesScreen.this, "All photos of the same group cannot be marked", Toast.LENGTH_LONG).show();
                            App.getInstance().duplicatesData.unselectNode(detail);
                        }
                    }else{
                        holder.imgchk.setChecked(false);
                        App.getInstance().duplicatesData.unselectNode(detail);
                    }
                    // The summary, the section headers and every bound item are refreshed, because
                    // a change to one checkbox alters its group's header count.
                    updateSelectionText();

                    updateSections();
                    SimpleAdapter.this.notifyDataSetChanged();
                    DuplicatesScreen.this.invalidateOptionsMenu();

                }
            });
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
            return new SimpleViewHolder(view);
        }



        /**
         * Sizes each thumbnail to 18% of the screen height and 24% of its width; on a 1080 x 1920
         * screen that is 345 x 259 pixels. The checkbox gets a top margin of 3% of the height,
         * which is 57 pixels.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            public final ImageView img;
            public final CheckBox imgchk;


            public SimpleViewHolder(View view) {
                super(view);
                img = (ImageView) view.findViewById(R.id.img);
                imgchk = (CheckBox) view.findViewById(R.id.img_chk);
               RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)img.getLayoutParams();
                params.height=(screenHeight*18)/100;
                params.width=(screenWidth*24)/100;
                Log.e("------", "set hieght,width");
                img.setLayoutParams(params);

                RelativeLayout.LayoutParams paramschk =(RelativeLayout.LayoutParams)imgchk.getLayoutParams();
                paramschk.setMargins(0,(screenHeight*3)/100,0,0);
                imgchk.setLayoutParams(paramschk);
            }
        }
    }
    /**
     * Static forwarder for the adapter's click listener; it returns what findGroupByPath finds.
     */
    public static ArrayList<ImageDetail> callFindGroupByPath(DuplicatesScreen screen, String path) {
        return screen.findGroupByPath(path);
    }

    /**
     * Searches the groups in key order and returns a copy of the group that holds the path. It
     * stores a 1-based group index and a 0-based child index, so the first photo of the second
     * group gives 2 and 0. Returns null when no group holds the path.
     */
    public final ArrayList<ImageDetail> findGroupByPath(String path) {
        ArrayList<ImageDetail> tempList = null;
        int xoffset = 0;
        for (Integer grpkey : duplicateGridImages.keySet()) {
            tempList = new ArrayList<ImageDetail>(duplicateGridImages.get(grpkey));
            xoffset++;
            for (int x = 0; x < tempList.size(); x++) {
                if (tempList.get(x).path.equals(path)) {
                    App.getInstance().duplicatesData.currentGroupIndex = xoffset;
                    App.getInstance().duplicatesData.currentGroupChildIndex = x;
                    return tempList;
                }
            }
        }
        return null;
    }
    /**
     * This and the static methods below only read, set or forward members of the given screen, for
     * the anonymous classes above.
     */
    public static ProgressDialog setScanProgressDialog(DuplicatesScreen screen, ProgressDialog dialog) {
        screen.scanProgressDialog = dialog;
        return dialog;
    }

    public static Context currentContext(DuplicatesScreen screen) {
        return screen.context;
    }

    public static Context setCurrentContext(DuplicatesScreen screen, Context context) {
        screen.context = context;
        return context;
    }

    public static ProgressDialog getScanProgressDialog(DuplicatesScreen screen) {
        return screen.scanProgressDialog;
    }

    public static ProgressDialog getStopProgressDialog(DuplicatesScreen screen) {
        return screen.stopProgressDialog;
    }

    public static ProgressDialog setDeleteProgressDialog(DuplicatesScreen screen, ProgressDialog dialog) {
        screen.deleteProgressDialog = dialog;
        return dialog;
    }

    public static ProgressDialog getDeleteProgressDialog(DuplicatesScreen screen) {
        return screen.deleteProgressDialog;
    }

    public static int getHammingDistance(DuplicatesScreen screen) {
        return screen.hammingDistance;
    }

    public static float getSimilarityThreshold(DuplicatesScreen screen) {
        return screen.similarityThreshold;
    }

    public static int getDuplicacyTime(DuplicatesScreen screen) {
        return screen.duplicacyTime;
    }

    public static void callAddToGroups(DuplicatesScreen screen, ImageDetail image) {
        screen.addToGroup(image);
    }

    public static boolean callIsNotDuplicateInList(DuplicatesScreen screen, ArrayList<ImageDetail> childList, ImageDetail image) {
        return screen.isNotDuplicateInList(childList, image);
    }

    public static void callOnFileRemoved(DuplicatesScreen screen, File file) {
        screen.onFileRemoved(file);
    }

    public static boolean isRedirectFromNotification(DuplicatesScreen screen) {
        return screen.redirectFromNotification;
    }

    public static boolean isNotiResultBack(DuplicatesScreen screen) {
        return screen.notiResultBack;
    }

    public static void callShowScanningDialog(DuplicatesScreen screen) {
        screen.showScanningDialog();
    }

    public static void callShowScanResults(DuplicatesScreen screen) {
        screen.showScanResults();
    }

    public static void callDeleteSelectedFiles(DuplicatesScreen screen) {
        screen.deleteSelectedFiles();
    }

    public static void callUpdateSelectionText(DuplicatesScreen screen) {
        screen.updateSelectionText();
    }
    public static void callUpdateSections(DuplicatesScreen screen) {
        screen.updateSections();
    }
    public static int getScreenHeight(DuplicatesScreen screen) {
        return screen.screenHeight;
    }
    public static int getScreenWidth(DuplicatesScreen screen) {
        return screen.screenWidth;
    }

    public static DELETION callDeleteMarkedFiles(DuplicatesScreen screen) {
        return screen.deleteMarkedFiles();
    }

    public static void callShowSdCardDialog(DuplicatesScreen screen) {
        screen.showSdCardDialog();
    }

    public static void callOnDeleteSuccess(DuplicatesScreen screen) {
        screen.onDeleteSuccess();
    }

    public static void callExitOrCancelScan(DuplicatesScreen screen) {
        screen.exitOrCancelScan();
    }
}
