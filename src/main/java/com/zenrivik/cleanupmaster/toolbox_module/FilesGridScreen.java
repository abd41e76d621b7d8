/*
 * Shows the files of one space-manager category from App.spaceManagerModule in a three-column grid
 * and lets the user select and delete them. Each tap toggles a file in the MediaList's selection
 * set and refreshes the grid and the count line. Delete asks for confirmation, and deleteSelected
 * turns the outcome into a DELETION value that handleDeletion acts on. When files are left in a
 * folder that cannot be written, the SD-card dialog leads through clickOK to the system folder
 * picker. onActivityResult stores the granted folder and retries, and recoveredSize adds up the
 * bytes freed across these attempts.
 */
package com.zenrivik.cleanupmaster.toolbox_module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.DialogListners;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.SplashActivity;
import com.zenrivik.cleanupmaster.Util.FileUtil;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.socialapp_gird.MediaList;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialmediaModule;

import java.io.File;

/**
 * The files of one space-manager category (extra TYPE, a MediaList.MediaType ordinal) in a grid.
 * Tapping a file selects it; Delete removes the selected ones and opens the result screen.
 */
public class FilesGridScreen extends AppCompatActivity implements DialogListners {
    /**
     * handleDeletion shows a toast for SELECTION and the SD-card dialog for PERMISSION, and opens
     * the result screen for every other value.
     */
    public enum DELETION { SUCCESS, SELECTION, ERROR, PERMISSION, NOTDELETION }

    /**
     * Request code for the folder picker; both onActivityResult and onActivityResultLollipop
     * accept only this code.
     */
    public static final int REQUEST_SD_TREE = 2415;

    public MediaList mediaList;
    public RecyclerView.Adapter<FileHolder> adapter;
    public TextView selectedText;
    /**
     * Grows with each attempt, so a retry after an SD-card grant adds to the bytes freed on the
     * first try rather than replacing them.
     */
    public long recoveredSize;

    /**
     * Keeps the SD-card folder the user picked (request 2415) with lasting access, for
     * FileUtil's deletes. Safe off the main thread.
     */
    public static void onActivityResultLollipop(Context context, int requestCode, int resultCode, Intent data) {
        // Any other request, a cancelled picker or an empty result leaves the stored folder
        // unchanged.
        if (requestCode != REQUEST_SD_TREE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri treeUri = data.getData();
        try {
            // Taking persistable permission keeps access to the picked folder after this process
            // ends; if it is refused, the URI is still saved below.
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Stored under FileUtil.SD_TREE_URI, the key that FileUtil's deletes read.
        new SharedPrefUtil(context).saveString(FileUtil.SD_TREE_URI, treeUri.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_grid);
        SocialmediaModule module = App.getInstance().spaceManagerModule;
        // A missing extra means ordinal 0, the first MediaType (IMAGES).
        int type = getIntent().getIntExtra("TYPE", 0);
        // Without a finished scan there is no list to show, so the screen closes at once.
        if (module == null || module.arrSocialMedia.isEmpty()) {
            finish();
            return;
        }
        // The map is keyed by MediaType ordinal; SpaceManagerActivity builds a list for every
        // type, so each ordinal it sends finds one.
        mediaList = module.arrSocialMedia.get(0).hmFileTypeToMediaList.get(type);
        ((TextView) findViewById(R.id.files_title)).setText(getResources().getStringArray(R.array.media_types)[type]);
        selectedText = findViewById(R.id.files_selected);
        findViewById(R.id.files_empty).setVisibility(mediaList.files.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView grid = findViewById(R.id.files_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<FileHolder>() {
            @Override
            public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FileHolder(LayoutInflater.from(FilesGridScreen.this).inflate(R.layout.files_grid_item, parent, false));
            }

            @Override
            public void onBindViewHolder(FileHolder holder, int position) {
                final File file = mediaList.files.get(position);
                holder.name.setText(file.getName());
                holder.size.setText(Util.convertBytes(file.length()));
                // The check state is read from the selection set on every bind, so recycled cells
                // never keep another file's state.
                holder.check.setChecked(mediaList.selected.contains(file));
                // Glide decodes a thumbnail from the file itself; a file it cannot decode, such as
                // a document, shows broken_thumb.
                Glide.with(FilesGridScreen.this).load(file).placeholder(R.drawable.broken_thumb)
                        .error(R.drawable.broken_thumb).centerCrop().into(holder.thumb);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaList.toggle(file);
                        // The whole grid is rebound after each tap, which redraws every checkbox
                        // from the selection set.
                        notifyDataSetChanged();
                        updateSelectedText();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mediaList.files.size();
            }
        };
        grid.setAdapter(adapter);
        // Sets the count line before the first tap, for example a count of 0 with a size of 0
        // bytes.
        updateSelectedText();
        findViewById(R.id.files_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final CheckBox check;
        public final TextView name;
        public final TextView size;

        public FileHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.file_thumb);
            check = view.findViewById(R.id.file_check);
            name = view.findViewById(R.id.file_name);
            size = view.findViewById(R.id.file_size);
        }
    }

    public final void updateSelectedText() {
        selectedText.setText(getString(R.string.files_selected, mediaList.selected.size(),
                Util.convertBytes(mediaList.selectedSize())));
    }

    public final void confirmDelete() {
        // With nothing selected the user gets the toast, and no dialog is shown.
        if (mediaList.selected.isEmpty()) {
            handleDeletion(DELETION.SELECTION);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.social_scanning_txt)
                .setPositiveButton(R.string.files_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion runs on the main thread from the dialog's button.
                        handleDeletion(deleteSelected());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the selected files. PERMISSION when some are left in a folder that is not writable,
     * even through a picked SD-card folder.
     */
    public final DELETION deleteSelected() {
        if (mediaList.selected.isEmpty()) {
            return DELETION.SELECTION;
        }
        // MediaList.deleteSelected drops deleted files from both the list and the selection. If 5
        // files are selected and 3 of 2 MB each are deleted, this adds 6 MB and 2 files stay
        // selected.
        recoveredSize += mediaList.deleteSelected(this);
        // The first leftover whose folder is not writable, either directly or through the saved SD
        // folder, turns the whole result into PERMISSION.
        for (File file : mediaList.selected) {
            if (!FileUtil.isWritableNormalOrSaf(this, file.getParentFile())) {
                return DELETION.PERMISSION;
            }
        }
        // NOTDELETION means files were left even though their folders are writable; it still leads
        // to the result screen.
        return mediaList.selected.isEmpty() ? DELETION.SUCCESS : DELETION.NOTDELETION;
    }

    public final void handleDeletion(DELETION result) {
        switch (result) {
            case SELECTION:
                Toast.makeText(this, R.string.files_select_one, Toast.LENGTH_SHORT).show();
                break;
            case PERMISSION:
                SplashActivity.showdialog_sdcard(this, this);
                break;
            default:
                // The result screen gets the total freed over all attempts and how many files are
                // still selected.
                startActivity(new Intent(this, CpuCoolerResultActivity.class)
                        .putExtra("TYPE", "Recovered")
                        .putExtra("DATA", Util.convertBytes(recoveredSize))
                        .putExtra("not_deleted", mediaList.selected.size()));
                // Closing returns the user to SpaceManagerActivity, whose onRestart rescans, so
                // the totals drop the deleted files.
                finish();
                break;
        }
    }

    @Override
    public void clickOK() {
        // Called from the SD-card dialog; the system folder picker lets the user grant write
        // access to a folder.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_SD_TREE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does nothing here, so the selection is kept as it was.
        if (requestCode == REQUEST_SD_TREE && resultCode == RESULT_OK) {
            onActivityResultLollipop(this, requestCode, resultCode, data);
            // Retries with the new access; files deleted now add to recoveredSize.
            handleDeletion(deleteSelected());
        }
    }
}
