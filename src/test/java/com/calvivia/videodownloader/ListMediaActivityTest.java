/*
 * Drives the album screen reached from the albums tab of the downloads fragment, and reuses that
 * fragment's test helpers to save media, open screens and read row texts. openAlbum builds the
 * downloads screen and clicks an album row, then starts the album activity from the intent that
 * click launched. It keeps that intent so that returnResult can hand the album's result back to
 * the downloads screen. The tests check playing, sharing and deleting single rows and the
 * folder-delete menu item, and that removed files vanish from both screens.
 */
package com.calvivia.videodownloader;

import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.PHOTO;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.VIDEO;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.choose;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.root;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.rows;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.save;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.videodownloader.ui.MyDownloadFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import archigenie.tiktok.video_downlaod.R;

public class ListMediaActivityTest extends AppTestBase {
    /**
     * Shared helper whose activity hosts the albums grid; openAlbum must run before returnResult,
     * which needs that activity to exist.
     */
    private final MyDownloadFragmentTest downloads = new MyDownloadFragmentTest();
    /**
     * The intent that started the current album; receiveResult must be given this same intent so
     * the downloads screen can match the result to its request.
     */
    private Intent opened;

    /** Opens an album from My downloads' albums tab. */
    private ListMediaActivity openAlbum(int count, int row) throws Exception {
        // count goes unchanged to the helper's open; row indexes the album grid once tab 1, the
        // albums tab, is selected.
        downloads.open(count);
        downloads.tab(1);
        rows(downloads.grid()).get(row).performClick();
        opened = shadowOf(downloads.activity).getNextStartedActivity();
        ListMediaActivity album = Robolectric.buildActivity(ListMediaActivity.class, opened).setup().get();
        // Idling the main looper lets work posted during setup finish before the caller reads any
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    private void returnResult(ListMediaActivity album) {
        // Feeds the album's result code and intent back to the downloads activity as if the album
        // had finished, which is how the downloads grid learns of deletions.
        shadowOf(downloads.activity).receiveResult(opened, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    private static Menu menu(ListMediaActivity album) {
        // The album's actions sit on its toolbar menu, not on an options menu owned by the
        // activity.
        return album.<Toolbar>findViewById(R.id.toolbar).getMenu();
    }

    @Test
    public void albumPlaysSharesAndDeletesEachItem() throws Exception {
        // Row order follows the third argument, larger first, so a.mp4 (2000) is row 0; the last
        // argument is the length in milliseconds, shown as 5000 -> 0:05.
        File first = save(VIDEO, new File(root(), "tomasz/a.mp4"), 2000, 5000);
        save(VIDEO, new File(root(), "tomasz/b.mp4"), 1000, 7000);
        ListMediaActivity album = openAlbum(2, 0);
        RecyclerView list = album.findViewById(R.id.list);
        assertEquals("tomasz", album.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("0:05", "0:07"), texts(list, 0));
        // choose(list, n) picks action n on the first row: the assertions below show that 0 plays,
        // 1 shares and 2 deletes.
        choose(list, 0);
        assertEquals(first.getAbsolutePath(), shadowOf(album).getNextStartedActivity().getStringExtra("video_url_key"));
        choose(list, 1);
        // The share goes out wrapped in a chooser, so the stream is read from the inner intent.
        assertEquals(ContentUris.withAppendedId(VIDEO, 1), // the media scanner's answer for the first row
                shadowOf(album).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        choose(list, 2);
        // Deletion completes asynchronously, and the result intent is set only once it has, so the
        // test waits for that intent.
        idleUntil(() -> shadowOf(album).getResultIntent() != null);
        assertFalse(first.exists());
        assertEquals(Arrays.asList("0:07"), texts(list, 0));
        // The result lists every path deleted during this visit, under the key urls.
        assertEquals(Arrays.asList(first.getAbsolutePath()),
                shadowOf(album).getResultIntent().getStringArrayListExtra("urls"));
        returnResult(album);
        // Tab 0 now shows only the remaining video, which proves that the returned result
        // refreshed the downloads list as well.
        downloads.tab(0);
        assertEquals(Arrays.asList("0:07"), texts(downloads.grid(), 0));
    }

    @Test
    public void albumFilterAndDeletingAFolderButNotTheAppsOwn() throws Exception {
        // Sets up two user folders under the app root, a file in the root itself, and a camera
        // folder holding both a video and a photo.
        save(VIDEO, new File(root(), "anna/a.mp4"), 3000, 1000);
        File folder = save(VIDEO, new File(root(), "tomasz/b.mp4"), 2000, 1000).getParentFile();
        save(PHOTO, new File(folder, "c.jpg"), 1000, 0);
        save(VIDEO, new File(root(), "own.mp4"), 500, 1000);
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        save(VIDEO, new File(camera, "Camera/mine.mp4"), 400, 1000);
        save(PHOTO, new File(camera, "Camera/mine.jpg"), 400, 0);
        // Row 2 is the app's own folder, third in the title order asserted below, and its menu
        // hides the delete item.
        assertFalse(menu(openAlbum(4, 2)).findItem(R.id.delete_album).isVisible());
        // A screen opened without a folder path has no folder to delete.
        assertFalse(menu(Robolectric.buildActivity(ListMediaActivity.class).setup().get()).findItem(R.id.delete_album).isVisible());

        // Row 1 is the second user folder, the one holding both the video and the photo.
        ListMediaActivity album = openAlbum(4, 1);
        // The filter: no all-videos/photos album, no others' folder, a folder of both kinds once.
        assertEquals(Arrays.asList("anna", "tomasz", "TikTok Downloader"), texts(downloads.grid(), R.id.tvTitle));
        assertTrue(menu(album).findItem(R.id.delete_album).isVisible());
        // Deleting goes through a confirm dialog, and only its positive button removes the folder.
        shadowOf(album).clickMenuItem(R.id.delete_album);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes itself once the folder has been deleted.
        idleUntil(album::isFinishing);
        assertFalse(folder.exists());
        // The sibling folder must survive, so the delete is limited to the chosen folder.
        assertTrue(new File(root(), "anna/a.mp4").exists());
        // A folder delete reports a single path with a trailing slash under url, unlike the list
        // under urls that item deletes send.
        assertEquals(folder.getPath() + "/", shadowOf(album).getResultIntent().getStringExtra("url"));
        returnResult(album);
        assertEquals(Arrays.asList("anna", "TikTok Downloader"), texts(downloads.grid(), R.id.tvTitle));
    }
}
