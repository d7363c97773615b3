/*
 * Exercises the main screen that hosts the tabs. It checks which fragment the screen shows for
 * launch intents and for new intents, and how Back either returns to the link tab or closes
 * depending on a stored back count and a rated flag. It also covers the storage permission request
 * with and without a rationale, recreation after a theme preference changes, and the feedback mail
 * intent. shown idles the main looper before reading the fragment in the frame, because fragment
 * transactions are committed asynchronously.
 */
package com.calvivia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvivia.videodownloader.ui.MyDownloadFragment;
import com.calvivia.videodownloader.ui.VideoUrlFragment;
import com.calvivia.videodownloader.ui.webview.WebviewFragment;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import archigenie.tiktok.video_downlaod.R;

public class NewMainActivityTest extends AppTestBase {
    /**
     * Action string sent by a download-complete notification; both a fresh start and a new intent
     * carrying it must land on the downloads tab.
     */
    private static final String DOWNLOADED = "NOTIFICATION_DOWNLOADED_ACTION";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment shown(NewMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static NewMainActivity start(Intent intent) {
        return Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
    }

    /** Presses Back once on a fresh main screen (the link tab); true when it closes. */
    private static boolean backCloses() {
        // Builds a new activity on every call, so only the stored back count carries over between
        // calls.
        NewMainActivity activity = start(null);
        activity.onBackPressed();
        return activity.isFinishing();
    }

    @Test
    public void theDownloadNotificationOpensMyDownloads() {
        assertTrue(shown(start(new Intent(DOWNLOADED))) instanceof MyDownloadFragment);

        ActivityController<NewMainActivity> running = Robolectric.buildActivity(NewMainActivity.class).setup();
        assertTrue(shown(running.get()) instanceof VideoUrlFragment);
        // newIntent reuses the running instance, so this path tests onNewIntent rather than
        // onCreate.
        running.newIntent(new Intent(DOWNLOADED));
        assertTrue(shown(running.get()) instanceof MyDownloadFragment);

        // An index extra of 1 also selects the downloads tab.
        assertTrue(shown(start(new Intent().putExtra("index", 1))) instanceof MyDownloadFragment);
    }

    @Test
    public void backGoesToTheLinkTabThenFollowsTheRatingRule() {
        NewMainActivity activity = start(null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(shown(activity) instanceof MyDownloadFragment);
        // Back from the downloads tab returns to the link tab instead of finishing the screen.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof VideoUrlFragment);
        assertFalse(activity.isFinishing());

        assertTrue(backCloses()); // count 2
        // Each backCloses call adds one on top of the manual increments: 2 plus 4 becomes 7 on the
        // next call, then 11 becomes 12, which stays open; 13 closes, 16 becomes 17 and stays
        // open, and 21 becomes 22.
        for (int i = 0; i < 4; i++) AppPreferences.increaseBackCount();
        assertTrue(backCloses()); // 7: not more than 7
        for (int i = 0; i < 4; i++) AppPreferences.increaseBackCount();
        assertFalse(backCloses()); // 12: unrated, > 7, 12 % 5 == 2
        assertTrue(backCloses()); // 13
        for (int i = 0; i < 3; i++) AppPreferences.increaseBackCount();
        assertFalse(backCloses()); // 17
        for (int i = 0; i < 4; i++) AppPreferences.increaseBackCount();
        // Once the rated flag is set, Back closes the screen whatever the count.
        AppPreferences.setUserAlreadyRated();
        assertTrue(backCloses()); // 22, rated

        NewMainActivity browsing = start(null);
        // The browser button swaps the frame to the web fragment.
        browsing.findViewById(R.id.btnBrowser).performClick();
        assertTrue(shown(browsing) instanceof WebviewFragment);
        browsing.onBackPressed(); // on the browser's first page
        assertTrue(shown(browsing) instanceof VideoUrlFragment);
        assertFalse(browsing.isFinishing());
    }

    @Test
    public void storagePermissionRationaleAndDenial() {
        // Both storage permissions are denied, so creating the screen requests them; only the
        // request code is checked.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(373, shadowOf(start(null)).getLastRequestedPermission().requestCode);
        // When a rationale is due, the screen first shows an explanation dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        NewMainActivity explained = start(null);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.read_storage_permission_explanation),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Even the negative button goes on to make the same permission request.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(373, shadowOf(explained).getLastRequestedPermission().requestCode);

        // A denied result for that request code shows the explanation text again, this time as a
        // toast.
        explained.onRequestPermissionsResult(373, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.read_storage_permission_explanation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aThemeChangeRecreatesTheScreen() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity before = controller.get();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag is set while the screen is running; the pause and resume cycle is what makes
        // the screen read it.
        settings.edit().putBoolean("change_theme", true).apply();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get() now returns the recreated instance, and the cleared flag keeps the
        // screen from recreating a second time.
        assertNotSame(before, controller.get());
        assertFalse(settings.getBoolean("change_theme", true));
    }

    @Test
    public void feedbackOpensAMailChooser() {
        NewMainActivity activity = start(null);
        activity.feedback();
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version: "));
    }
}
