/*
 * Drives the social-app cleaner the way the Home tile opens it, with Robolectric supplying
 * installed packages and files on external storage. install registers a package by name with the
 * shadow package manager, and open builds and sets up the cleaner activity. result waits until the
 * cleaner starts its next screen, checks that it is the cooler result screen with TYPE SOCIAL and
 * that the cleaner is finishing, and returns the DATA text. Media files are created through
 * SpaceTest.file, and the second test checks which of them survive a clean.
 */
package com.zenrivik.cleanupmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrivik.cleanupmaster.Util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zenrivik.cleanupmaster.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the social-app cleaner, as the Home tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName) {
        // Only the package name is filled in; the first test shows that this alone changes the
        // cleaner's outcome.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private SocialAnimationActivity open() {
        // setup takes the activity through create, start and resume before the test reads its
        // views.
        return Robolectric.buildActivity(SocialAnimationActivity.class, new Intent(context, SocialAnimationActivity.class)).setup().get();
    }

    /** The result screen the cleaner ends in; its TYPE is SOCIAL. */
    private String result(SocialAnimationActivity cleaner) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(cleaner).getNextStartedActivity()) != null);
        assertEquals(CpuCoolerResultActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("SOCIAL", next[0].getStringExtra("TYPE"));
        assertTrue(cleaner.isFinishing());
        return next[0].getStringExtra("DATA");
    }

    @Test
    public void withoutSocialAppsOrTheirMediaItSaysSo() throws Exception {
        // With no package installed the result is no_social_app; with the package installed but no
        // media on storage, it becomes msg_social.
        assertEquals(context.getString(R.string.no_social_app), result(open()));
        install("com.whatsapp");
        assertEquals(context.getString(R.string.msg_social), result(open()));
    }

    @Test
    public void cleansTheMediaOfTheSelectedAppsOnly() throws Exception {
        install("com.whatsapp");
        install("org.telegram.messenger");
        // The app's two files, 1500 + 2500 = 4000 bytes, lie under two different roots, the
        // top-level app folder and Android/media/<package>, and both count toward it. 4000 / 1024
        // = 3.906, which shows as 3.91 KB.
        File image = SpaceTest.file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1500);
        File video = SpaceTest.file("Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/VID-1.mp4", 2500);
        File document = SpaceTest.file("Telegram/Telegram Documents/notes.pdf", 700);
        SocialAnimationActivity cleaner = open();
        LinearLayout apps = cleaner.findViewById(R.id.social_list);
        // The rows are filled later than setup, so the test waits until both apps are listed.
        waitFor(() -> apps.getChildCount() == 2);
        assertEquals("WhatsApp", ((TextView) apps.getChildAt(0).findViewById(R.id.social_name)).getText().toString());
        assertEquals("3.91 KB", ((TextView) apps.getChildAt(0).findViewById(R.id.social_size)).getText().toString());
        assertEquals("700 B", ((TextView) apps.getChildAt(1).findViewById(R.id.social_size)).getText().toString());
        cleaner.findViewById(R.id.social_clean).performClick();
        // Clean with nothing selected only shows a toast and starts no screen.
        assertEquals(context.getString(R.string.social_select_one), ShadowToast.getTextOfLatestToast());

        // The second app is checked and then unchecked, and the first is checked, so only the
        // first app's 4000 bytes remain selected.
        apps.getChildAt(1).findViewById(R.id.social_check).performClick();
        apps.getChildAt(1).findViewById(R.id.social_check).performClick();
        apps.getChildAt(0).findViewById(R.id.social_check).performClick();
        assertEquals("Selected: 3.91 KB", ((TextView) cleaner.findViewById(R.id.social_selected)).getText().toString());
        cleaner.findViewById(R.id.social_clean).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reported amount uses the same Util.convertBytes formatting as the rows.
        assertEquals(Util.convertBytes(4000), result(cleaner));
        assertFalse(image.exists() || video.exists());
        // The unselected app's file remains, so the clean removes only the selected apps' media.
        assertTrue(document.exists());
    }
}
