/*
 * Drives the download screen of the main activity under Robolectric. Each test first writes files
 * under the public Downloads folder and registers them in the media content provider with save.
 * Then open builds the activity, selects the second tab and waits until the grid's adapter holds
 * the expected count. rows measures and lays the list out so that every adapter position has a
 * bound view holder, and texts and choose read or click those views. open sets activity and
 * fragment, and tab, grid and started reuse them, so open must run first in every test.
 */
package com.calvivia.videodownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.videodownloader.AppTestBase;
import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.view.PhotoPickerPhotoCell;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import archigenie.tiktok.video_downlaod.R;

public class MyDownloadFragmentTest extends AppTestBase {
    /**
     * The media store tables that save writes into. The grid shows the video and photo rows, and
     * the audio tab shows the audio rows.
     */
    public static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            PHOTO = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public NewMainActivity activity;
    public MyDownloadFragment fragment;

    /**
     * The folder whose files the screen lists. The audio test adds a second file under Music,
     * outside this folder, and expects only the file inside it to show.
     */
    public static File root() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TikTok Downloader");
    }

    /**
     * Writes the file's own name as its content, so the file exists with a nonzero length. It then
     * inserts a row whose date_modified, in seconds, orders the grid, and whose duration, in ms,
     * becomes the shown length: 7000 gives 0:07. mkdirs is needed because each test uses new
     * subfolders. It returns the same file so that later asserts can check whether it still
     * exists.
     */
    public static File save(Uri table, File file, long seconds, long durationMs) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, seconds);
        row.put("duration", durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return file;
    }

    /** My downloads, once its grid holds count items. */
    public void open(int count) throws Exception {
        // setup() takes the activity through create, start and resume. The idle after the tab
        // select runs the posted work, such as a committed fragment transaction, before
        // findFragmentById looks in R.id.frame.
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MyDownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The list loads asynchronously, so this polls until the count matches. open(0) waits for
        // an empty grid.
        idleUntil(() -> fragment.listView.getAdapter().getItemCount() == count);
    }

    public RecyclerView grid() {
        return fragment.listView;
    }

    public void tab(int index) {
        ((TabLayout) fragment.getView().findViewById(R.id.tabs)).getTabAt(index).select();
    }

    public static List<View> rows(RecyclerView list) {
        // A RecyclerView binds no holders until it is measured and laid out. 4000 px is tall
        // enough for the few rows these tests make. A position outside the laid-out area would
        // give a null holder and a NullPointerException on the next line.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /** Each row's text in view id; in a grid (id 0) a video's length or "photo". */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // Id 0 picks the cell's video label field instead of a view lookup. A hidden label
            // means the cell is a photo, so "photo" is recorded.
            TextView text = id == 0 ? ((PhotoPickerPhotoCell) row).videoTextView : row.findViewById(id);
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "photo");
        }
        return texts;
    }

    /**
     * Always opens the menu of the first cell. The item index is passed as both position and id,
     * and the final idle lets the chosen action run its posted work.
     */
    public static void choose(RecyclerView grid, int item) {
        ((PhotoPickerPhotoCell) rows(grid).get(0)).checkFrame.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call takes the next start
        // in order, and the calls must follow the order of the clicks.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridShowsVideosThenPhotosNewestFirstAndRefreshes() throws Exception {
        // The dates are 1000 < 2000 < 3000, yet the newest item, the photo, is listed last: videos
        // come before photos, and each group is newest first.
        save(VIDEO, new File(root(), "tomasz/old.mp4"), 1000, 5000);
        save(VIDEO, new File(root(), "anna/new.mp4"), 2000, 7000);
        save(PHOTO, new File(root(), "tomasz/pic.jpg"), 3000, 0);
        open(3);
        assertEquals(Arrays.asList("0:07", "0:05", "photo"), texts(grid(), 0));

        save(VIDEO, new File(root(), "anna/newest.mp4"), 5000, 9000);
        // The download-complete broadcast makes the fragment reload and show a toast. idleFor lets
        // any delayed reload run before the poll.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent.downloaded.tiktok"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> grid().getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("0:09", "0:07", "0:05", "photo"), texts(grid(), 0));
        assertEquals(activity.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioTabPlaysSharesAndDeletes() throws Exception {
        File song = save(AUDIO, new File(root(), "tomasz/song.mp3"), 1000, 0);
        // This row is in the same audio table but outside root(), so it must not be listed.
        save(AUDIO, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "x.mp3"), 1000, 0);
        open(0);
        tab(2);
        // With no video or photo rows the grid is empty, which is why open(0) is used. The third
        // tab's list shows only the file name.
        assertEquals(Arrays.asList("song.mp3"), texts(fragment.rv_my_creation, R.id.lltxt));
        View row = rows(fragment.rv_my_creation).get(0);
        row.performClick();
        // Tapping a row starts the player, with the file's absolute path under video_url_key.
        assertEquals(song.getAbsolutePath(), started().getStringExtra("video_url_key"));
        row.findViewById(R.id.audioshare).performClick();
        // The share goes through a chooser, so the real intent is found in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/song.mp3"));

        row.findViewById(R.id.audiodelete).performClick();
        // Confirming the dialog deletes the file. After the looper runs, the list has no rows
        // left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(song.exists());
        assertEquals(0, rows(fragment.rv_my_creation).size());
    }

    @Test
    public void itemMenuPlaysRepostsSharesAndDeletes() throws Exception {
        File clip = save(VIDEO, new File(root(), "tomasz/b.mp4"), 1000, 1000);
        open(1);
        RecyclerView grid = grid();
        // In the menu, item 0 plays, item 1 reposts to an app that is not installed here and only
        // shows a toast, item 3 reposts to the installed package, item 4 shares and item 5
        // deletes.
        choose(grid, 0);
        assertEquals(clip.getAbsolutePath(), started().getStringExtra("video_url_key"));
        choose(grid, 1);
        assertEquals("We only support who already install Instagram app.", ShadowToast.getTextOfLatestToast());
        // Installing this package gives item 3 a target, and the repost intent is pinned to that
        // package.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.lite";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        choose(grid, 3);
        Intent repost = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.lite", repost.getPackage());
        assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/tomasz/b.mp4"));
        // The repost streams a path that ends in the clip's file, but the share streams a content
        // Uri.
        choose(grid, 4);
        assertEquals(ContentUris.withAppendedId(VIDEO, 1), // the media scanner's answer for the clip's row
                started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        choose(grid, 5);
        TextView empty = fragment.getView().findViewById(R.id.emptyView);
        // Each poll moves the clock on by 200 ms, until the file is gone and the empty view is
        // shown.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the rescan after a delete
            return !clip.exists() && empty.getVisibility() == View.VISIBLE;
        });
        // Once nothing is left, the empty view shows the string for no video downloads.
        assertEquals(activity.getString(R.string.empty_videos_download), empty.getText().toString());
    }
}
