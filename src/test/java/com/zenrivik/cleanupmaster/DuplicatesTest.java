/*
 * Robolectric tests for the similar-photo flow. Each test writes small grey images to emulated
 * external storage, opens DuplicacyMidSettings, follows the intent it starts to DuplicatesScreen,
 * and waits until App's shared duplicatesData reports that the scan has finished. The checks then
 * drive the sectioned grid, the options menu, the viewer, the settings screen and the delete
 * button, and read back the same duplicatesData and the intents those actions start. setUp resets
 * the static user and the GlobalData values the scan reads, so each test starts at level 50,
 * distance 10 and a 30 minute window. The last test calls the hash score directly with hand-built
 * ImageDetail values.
 */
package com.zenrivik.cleanupmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyUtil;
import com.zenrivik.cleanupmaster.duplicates.DuplicateGroup;
import com.zenrivik.cleanupmaster.duplicates.DuplicateSetttings;
import com.zenrivik.cleanupmaster.duplicates.DuplicatesScreen;
import com.zenrivik.cleanupmaster.duplicates.ImageDetail;
import com.zenrivik.cleanupmaster.duplicates.ImageViewerScreen;
import com.zenrivik.cleanupmaster.model.DuplicatesData;
import com.zenrivik.cleanupmaster.pro.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.zenrivik.cleanupmaster.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: similar photos, from the Home tile through DuplicacyMidSettings to DuplicatesScreen. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {

    private Context context;
    /**
     * Kept so a test can pause and resume the screen, as happens when the user comes back from the
     * viewer or the result screen.
     */
    private ActivityController<DuplicatesScreen> controller;
    private DuplicatesScreen screen;
    /** Two near-identical pairs and one different photo. */
    private File radial, radialCopy, bars, barsCopy, other;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Static state outlives a test, so the cached user is dropped and no subscription flag set
        // by one test reaches the next.
        App.currentUser = null;
        // These are the scan settings the settings test expects to see shown (level 50), and the
        // values its last block restores before reading back what was saved.
        GlobalData.duplicacyLevel = 50;
        GlobalData.duplicacyDist = 10;
        GlobalData.duplicacyTime = 30;
        GlobalData.fromSpacemanager = false;
        GlobalData.imageviewed = false;
    }

    /**
     * A small grey picture on the device's storage: radial, dark in the middle (0), bars (1) or radial, light in the middle (2). A copy
     * (copy true) is brighter and grainy, as a second shot of the same scene.
     */
    static File photo(String name, int pattern, boolean copy) throws IOException {
        // 64 by 48 pixels; the viewer test expects exactly these numbers as WIDTH and HEIGHT.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Seeding with the pattern number gives the same grain on every run, so the grouping is
        // repeatable.
        Random grain = new Random(pattern);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Pattern 0 is 0 at the centre and 40*6 = 240 at a corner, where hypot(32, 24) =
                // 40. Pattern 1 alternates 11 px wide bands of 40 and 210. Pattern 2 is 240 minus
                // pattern 0, so light in the middle.
                int v = pattern == 0 ? (int) (Math.hypot(x - 32, y - 24) * 6) : pattern == 1 ? (x / 11 % 2 == 0 ? 40 : 210) : 240 - (int) (Math.hypot(x - 32, y - 24) * 6);
                if (copy) {
                    // Adds 8 plus a value from -3 to 3, so between 5 and 11: slightly brighter
                    // with per-pixel noise, but the same structure.
                    v += 8 + grain.nextInt(7) - 3;
                }
                // Clamped because the added brightness can push 250 and above past 255.
                v = Math.max(0, Math.min(255, v));
                // Multiplying by 0x010101 copies the value into red, green and blue, which makes
                // the pixel grey.
                image.setRGB(x, y, v * 0x010101);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the DCIM or Pictures folder first, because ImageIO.write does not create missing
        // folders.
        file.getParentFile().mkdirs();
        // The extension selects the writer format, so each copy is also stored as lossy JPEG while
        // its original stays PNG.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    private void writePhotos() throws IOException {
        // The pairs lie in different folders, and the odd one out (pattern 2) is the radial
        // pattern inverted.
        radial = photo("DCIM/Camera/radial.png", 0, false);
        radialCopy = photo("DCIM/Camera/radial2.jpg", 0, true);
        bars = photo("Pictures/bars.png", 1, false);
        barsCopy = photo("Pictures/bars2.jpg", 1, true);
        other = photo("DCIM/other.png", 2, false);
    }

    /** Opens the similar-photo screen as the Home tile does, and waits for the grouping to end. */
    private void scan() throws InterruptedException {
        DuplicacyMidSettings mid = Robolectric.buildActivity(DuplicacyMidSettings.class,
                new Intent(context, DuplicacyMidSettings.class)).setup().get();
        Intent[] next = new Intent[1];
        // The mid screen starts the next screen some time after setup, so this waits on its
        // started-activity queue; the array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(mid).getNextStartedActivity()) != null);
        assertEquals(DuplicatesScreen.class.getName(), next[0].getComponent().getClassName());
        assertTrue(mid.isFinishing());
        // The same intent, extras included, is handed on to DuplicatesScreen.
        controller = Robolectric.buildActivity(DuplicatesScreen.class, next[0]).setup();
        screen = controller.get();
        // Grouping ends later than setup; the alreadyScanned flag on the shared data marks its
        // end.
        waitFor(() -> App.getInstance().duplicatesData.alreadyScanned);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The grid row at an adapter position (headers count), laid out on a tall screen so every row exists. */
    private View cell(int position) {
        RecyclerView grid = screen.findViewById(R.id.list);
        // A RecyclerView only binds rows that fit its bounds, and findViewHolderForAdapterPosition
        // returns null for the others. An exact 2000 px height leaves room for every row these
        // tests use.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private HashSet<String> paths(DuplicateGroup group) {
        // A set ignores order, so group membership can be compared without depending on which
        // photo the scan put first.
        HashSet<String> paths = new HashSet<>();
        for (ImageDetail image : group.children) {
            paths.add(image.path);
        }
        return paths;
    }

    @Test
    public void scanGroupsTheNearIdenticalPairsAndLeavesTheDifferentPhotoOut() throws Exception {
        writePhotos();
        scan();
        DuplicatesData data = App.getInstance().duplicatesData;
        // Two pairs are grouped, and other.png belongs to no group.
        assertEquals(2, data.grouplist.size());
        // Sets of sets, so neither the order of the groups nor the order inside them matters.
        assertEquals(new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(radial.getPath(), radialCopy.getPath())),
                new HashSet<>(Arrays.asList(bars.getPath(), barsCopy.getPath())))),
                new HashSet<>(Arrays.asList(paths(data.grouplist.get(0)), paths(data.grouplist.get(1)))));
        // The size label is expected to equal the sizes of each group's second photo added
        // together.
        long extra = data.grouplist.get(0).children.get(1).size + data.grouplist.get(1).children.get(1).size;
        assertEquals(Util.convertBytes_only(extra), text(R.id.dupdisplay_sizetv));
        assertEquals("No photos selected", text(R.id.dup_text));
        assertEquals(View.GONE, screen.findViewById(R.id.tvnoduplicates).getVisibility());
        // Each of the two groups gives one header row and two photo rows: 2 × 3 = 6.
        assertEquals(6, screen.sectionedAdapter.getItemCount());
        assertEquals("Group: 1", ((TextView) cell(0).findViewById(R.id.section_text)).getText().toString());
        // Position 0 is group 1's header and 1 and 2 are its photos, so 3 is group 2's header,
        // with none of its 2 photos marked.
        assertEquals("0/2", ((TextView) cell(3).findViewById(R.id.section_selected)).getText().toString());
    }

    @Test
    public void markingKeepsOnePhotoOfEachGroup() throws Exception {
        writePhotos();
        scan();
        ((CheckBox) cell(1).findViewById(R.id.img_chk)).performClick();
        // Position 1 is the first photo of group 1.
        assertEquals(1, App.getInstance().duplicatesData.totalselected);
        CheckBox second = cell(2).findViewById(R.id.img_chk);
        // Marking the second photo too would leave the group with nothing to keep, so the tap is
        // refused and the box stays unchecked.
        second.performClick();
        assertEquals("All photos of the same group cannot be marked", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isChecked());
        assertEquals(1, App.getInstance().duplicatesData.totalselected);
        ((CheckBox) cell(1).findViewById(R.id.img_chk)).performClick();
        // Unmarking the first photo brings the selection back to none.
        assertEquals("No photos selected", text(R.id.dup_text));

        // Mark all marks each group's second photo, which is why the size below adds
        // children.get(1) of both groups and each header reads 1/2.
        shadowOf(screen).clickMenuItem(R.id.action_markall);
        DuplicatesData data = App.getInstance().duplicatesData;
        long size = data.grouplist.get(0).children.get(1).size + data.grouplist.get(1).children.get(1).size;
        assertEquals("2 photos selected (" + Util.convertBytes(size) + ")", text(R.id.dup_text));
        assertEquals("1/2", ((TextView) cell(0).findViewById(R.id.section_selected)).getText().toString());
        // Opening the Mark submenu leaves the marks as they are.
        shadowOf(screen).clickMenuItem(R.id.action_mark);
        assertEquals(2, data.totalselected);
        shadowOf(screen).clickMenuItem(R.id.action_unmarkall);
        assertEquals(0, data.totalselected);
        assertEquals("No photos selected", text(R.id.dup_text));
    }

    @Test
    public void tappingAPhotoOpensTheViewerWithItsDetails() throws Exception {
        writePhotos();
        scan();
        // Position 1 is the first photo of group 1, the same item as
        // grouplist.get(0).children.get(0).
        cell(1).findViewById(R.id.img).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewerScreen.class.getName(), intent.getComponent().getClassName());
        ImageDetail shown = App.getInstance().duplicatesData.grouplist.get(0).children.get(0);
        assertEquals(shown.path, intent.getStringExtra("PATH"));
        ImageViewerScreen viewer = Robolectric.buildActivity(ImageViewerScreen.class, intent).setup().get();
        // The 64 and 48 here come from the image size that photo() writes.
        assertEquals("NAME: " + shown.name + "\n\nPATH: " + shown.path + "\n\nWIDTH: 64\n\nHEIGHT: 48\n\nSIZE: "
                + Util.convertBytes(shown.size), ((TextView) viewer.findViewById(R.id.viewer_info)).getText().toString());
        // Back from the viewer the grid is still there.
        controller.pause().resume();
        // Pausing and resuming must neither finish the screen nor rebuild a different grid.
        assertFalse(screen.isFinishing());
        assertEquals(6, screen.sectionedAdapter.getItemCount());
    }

    @Test
    public void settingsAreSavedAndTheScanStartsAgainWithThem() throws Exception {
        // No photos are written in this test, so the scan finds no groups and the empty message
        // shows.
        scan();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvnoduplicates).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_setting);
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DuplicateSetttings settings = Robolectric.buildActivity(DuplicateSetttings.class, intent).setup().get();
        assertEquals("50", ((TextView) settings.findViewById(R.id.tv_level)).getText().toString());
        // Each label reads one more than its bar's progress: 79 shows 80, so the saved values are
        // expected to be 80, 5 and 60.
        settings.levelBar.setProgress(79);
        settings.distBar.setProgress(4);
        settings.timeBar.setProgress(59);
        assertEquals("80", ((TextView) settings.findViewById(R.id.tv_level)).getText().toString());
        settings.findViewById(R.id.btn_save).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DuplicacyMidSettings.class.getName(), intent.getComponent().getClassName());

        // As after a restart of the app: the scan reads the saved values.
        GlobalData.duplicacyLevel = 50;
        // Resetting to the defaults means the values asserted below can only come from what the
        // save button stored.
        GlobalData.duplicacyDist = 10;
        GlobalData.duplicacyTime = 30;
        Robolectric.buildActivity(DuplicacyMidSettings.class, intent).setup();
        assertEquals(80, GlobalData.duplicacyLevel);
        assertEquals(5, GlobalData.duplicacyDist);
        assertEquals(60, GlobalData.duplicacyTime);
    }

    @Test
    public void deletingIsForSubscribersAndEndsInTheResultScreen() throws Exception {
        writePhotos();
        scan();
        // With no subscribed user, the delete button leads to the subscription screen instead.
        screen.findViewById(R.id.dup_btn_layout).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        App.getCurrentUser().setSuperBuy(true);
        // With the flag set but nothing marked, the button only shows a toast.
        screen.findViewById(R.id.dup_btn_layout).performClick();
        assertEquals("Please select at least one photo.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) cell(2).findViewById(R.id.img_chk)).performClick();
        // Position 2 is the second photo of the first group.
        ImageDetail marked = App.getInstance().duplicatesData.grouplist.get(0).children.get(1);
        long size = marked.size;
        screen.findViewById(R.id.dup_btn_layout).performClick();
        // Confirming the dialog starts the deletion, and the result screen opens once it is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_countinue).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(CpuCoolerResultActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("DUPLICATE", next[0].getStringExtra("TYPE"));
        assertEquals(Util.convertBytes(size), next[0].getStringExtra("DATA"));
        // A default of -1 tells a missing extra apart from the expected count of zero files left
        // undeleted.
        assertEquals(0, next[0].getIntExtra("not_deleted", -1));
        assertFalse(new File(marked.path).exists());
        // Only the marked file is gone; the other four, other.png included, remain.
        for (File kept : new File[]{radial, radialCopy, bars, barsCopy, other}) {
            assertEquals(!kept.getPath().equals(marked.path), kept.exists());
        }

        // Back from the result screen only the other group is left on screen.
        controller.pause().resume();
        // The emptied group drops out, which leaves one header and two photos: 3 rows.
        assertEquals(1, App.getInstance().duplicatesData.grouplist.size());
        assertEquals(3, screen.sectionedAdapter.getItemCount());
    }

    @Test
    public void scoreToleratesTheSetDistanceWithinTheTimeWindow() {
        ImageDetail leader = image(0L, 0);
        long minute = 60_000L;
        // The leader's hash is 0, and 0x3ff differs from it in 10 bits, within the allowed
        // distance of 10, so the score is 1.
        assertEquals(1.0, DuplicacyUtil.calculateHamingScore(leader, image(0x3ffL, 0), 10, 30), 0);
        // 0x3fff differs in 14 bits, and only the 4 beyond the allowed 10 count, out of 64 bits.
        assertEquals(1.0 - 4 / 64.0, DuplicacyUtil.calculateHamingScore(leader, image(0x3fffL, 0), 10, 30), 1e-9);
        // With an allowed distance of 0, all 14 bits count: 1 - 14/64.
        assertEquals(1.0 - 14 / 64.0, DuplicacyUtil.calculateHamingScore(leader, image(0x3fffL, 0), 0, 30), 1e-9);
        // A gap of exactly 30 minutes is still inside the 30 minute window.
        assertEquals(1.0, DuplicacyUtil.calculateHamingScore(leader, image(0L, 30 * minute), 10, 30), 0);
        // An image 31 minutes earlier falls outside the window and scores 0, even with an
        // identical hash.
        assertEquals(0.0, DuplicacyUtil.calculateHamingScore(leader, image(0L, -31 * minute), 10, 30), 0);
    }

    private static ImageDetail image(long hash, long time) {
        // Only hash and time are set. Time is a fixed epoch-millisecond base plus the offset, so
        // only the offset between two images matters.
        ImageDetail image = new ImageDetail();
        image.hash = hash;
        image.time = 1_700_000_000_000L + time;
        return image;
    }
}
