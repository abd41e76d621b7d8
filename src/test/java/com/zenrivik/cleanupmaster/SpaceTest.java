/*
 * Tests the space manager's category overview and the file grid it opens, on external storage that
 * setUp fills with known files. setUp clears GlobalData.fromSpacemanager, reports the device
 * through HomeTest.reportDevice, and creates a photo, a 3000-byte video, a 2000-byte song and an
 * 11 MiB download. The first test checks the five category rows and where they lead. The second
 * opens the manager with FROM=TB, which leads straight to the large-files grid, then deletes the
 * selected file and checks the result screen. next waits for an activity to be started.
 */
package com.zenrivik.cleanupmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.toolbox_module.FilesGridScreen;
import com.zenrivik.cleanupmaster.toolbox_module.SpaceManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static com.zenrivik.cleanupmaster.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the space manager, from the Home storage arc and the "Large files" card. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

    private Context context;
    private File photo, video, song, big;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The flag is static, so it keeps its value between tests; resetting it lets the final
        // assertTrue prove that this run set it.
        GlobalData.fromSpacemanager = false;
        HomeTest.reportDevice(context);
        photo = DuplicatesTest.photo("DCIM/photo.png", 0, false);
        video = file("Movies/clip.mp4", 3000);
        song = file("Music/song.mp3", 2000);
        // 11L << 20 = 11,534,336 bytes, shown as 11.00 MB; this is the only file the Large files
        // row counts.
        big = file("Download/backup.bin", 11L << 20);
    }

    /**
     * Package-private and static so SocialTest can reuse it. setLength gives the file its exact
     * size without writing any content.
     */
    static File file(String name, long length) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs creates any missing folders; its result is ignored when they already exist.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    private Intent next(android.app.Activity activity) throws InterruptedException {
        // Same one-slot array as in SocialTest, because the lambda has to hand the found intent
        // back.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void storageArcShowsEachCategoryWithItsSize() throws Exception {
        SpaceManagerActivity manager = Robolectric.buildActivity(SpaceManagerActivity.class,
                new Intent(context, SpaceManagerActivity.class)).setup().get();
        LinearLayout rows = manager.findViewById(R.id.sm_categories);
        // The rows appear after setup, so the test waits for all five before reading them.
        waitFor(() -> rows.getChildCount() == 5);
        // The photo's size is read from the file because DuplicatesTest.photo decides it. 3000 B
        // shows as 2.93 KB and 2000 B as 1.95 KB. The .bin download is counted only under Large
        // files, which leaves Documents at 0 files, 0 B.
        String[][] expected = {{"Images", "1 files, " + Util.convertBytes(photo.length())}, {"Videos", "1 files, 2.93 KB"},
                {"Audio", "1 files, 1.95 KB"}, {"Documents", "0 files, 0 B"}, {"Large files", "1 files, 11.00 MB"}};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i][0], ((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) rows.getChildAt(i).findViewById(R.id.item_size)).getText().toString());
        }
        // The status view is hidden once the scan has filled the rows.
        assertEquals(View.GONE, manager.findViewById(R.id.sm_status).getVisibility());

        // Row 1 is Videos; the intent it starts is built into a real grid activity so that its
        // title and its single item can be checked.
        rows.getChildAt(1).performClick();
        Intent grid = shadowOf(manager).getNextStartedActivity();
        assertEquals(FilesGridScreen.class.getName(), grid.getComponent().getClassName());
        FilesGridScreen videos = Robolectric.buildActivity(FilesGridScreen.class, grid).setup().get();
        assertEquals("Videos", ((TextView) videos.findViewById(R.id.files_title)).getText().toString());
        assertEquals(1, videos.adapter.getItemCount());

        // The similar-photos entry leads to the duplicates settings and must mark the trip as
        // coming from the space manager.
        manager.findViewById(R.id.sm_similar).performClick();
        assertEquals(DuplicacyMidSettings.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobalData.fromSpacemanager);
    }

    @Test
    public void largeFilesCardOpensLargeFilesAndDeletesTheSelected() throws Exception {
        // With FROM=TB the manager starts the large-files grid by itself, so next waits for that
        // start instead of the test clicking a row.
        SpaceManagerActivity manager = Robolectric.buildActivity(SpaceManagerActivity.class,
                new Intent(context, SpaceManagerActivity.class).putExtra("FROM", "TB")).setup().get();
        FilesGridScreen grid = Robolectric.buildActivity(FilesGridScreen.class, next(manager)).setup().get();
        assertEquals("Large files", ((TextView) grid.findViewById(R.id.files_title)).getText().toString());
        // Delete with nothing selected only shows a toast.
        grid.findViewById(R.id.files_delete).performClick();
        assertEquals(grid.getString(R.string.files_select_one), ShadowToast.getTextOfLatestToast());

        RecyclerView files = grid.findViewById(R.id.files_grid);
        // A RecyclerView creates no item views until it is measured and laid out, so a 320x480
        // pass is needed before child 0 can be clicked.
        files.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 320, 480);
        files.getChildAt(0).performClick();
        assertEquals("1 selected (11.00 MB)", ((TextView) grid.findViewById(R.id.files_selected)).getText().toString());
        grid.findViewById(R.id.files_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete starts the result screen. not_deleted is read with a default of
        // -1, so the 0 shows that the extra was sent.
        Intent result = next(grid);
        assertEquals(CpuCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Recovered", result.getStringExtra("TYPE"));
        assertEquals("11.00 MB", result.getStringExtra("DATA"));
        assertEquals(0, result.getIntExtra("not_deleted", -1));
        assertFalse(big.exists());
        // Only the selected file is removed; the files in the other categories stay.
        assertTrue(photo.exists() && video.exists() && song.exists());
    }
}
