/*
 * Tests the player screen against the stub site server: streaming a remote video, the three
 * download buttons, the share, repost and open-list actions, download failures, and playing a
 * local file. setUpDetail fills the static videoDetail from the stub catalogue before each test,
 * and the tests take their URLs from it. start builds the activity only up to start(), so a test
 * can check the buffering state before playUntilReady resumes the screen and makes it visible.
 * download clicks a button, then waits until a matching file is in the app's download folder and
 * the name label shows that file.
 */
package com.calvivia.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvivia.videodownloader.gallery.DownloadedVideoActivity;
import com.google.android.exoplayer2.Player;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import archigenie.tiktok.video_downlaod.R;
import stand_in.SiteServer;

public class PlayVideoActivityTest extends AppTestBase {
    /**
     * The stub server's media files; every download is compared with them byte for byte.
     */
    private static final File MEDIA = new File("stubs/catalogue/media");
    /**
     * The app's folder in public Downloads, where saved files land and where local files are
     * placed.
     */
    private File folder;

    @Before
    public void setUpDetail() throws Exception {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TikTok Downloader");
        // The lookup is given only the video id in its JSON argument.
        PlayVideoActivity.videoDetail = TikTokApp.getDownloader().tiktokVidDetails(null, "",
                new JSONObject().put("vid_id", "7001000000000000001"));
    }

    private static ActivityController<PlayVideoActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra(PlayVideoActivity.VIDEO_URL_KEY, url).putExtra("sizeVid", 1_500_000L);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).create().start();
    }

    private static void playUntilReady(ActivityController<PlayVideoActivity> controller) throws Exception {
        PlayVideoActivity activity = controller.postCreate(null).resume().visible().get();
        // The player reaches the ready state asynchronously, so the test polls for it; by then the
        // spinner must be hidden.
        idleUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    private File download(PlayVideoActivity activity, int button, String ext) throws Exception {
        activity.findViewById(button).performClick();
        TextView name = activity.findViewById(R.id.tvNameVid);
        // Waiting for the label as well as the file means the screen has handled the finished
        // download, not just created the file.
        idleUntil(() -> saved(ext) != null && name.getText().toString().equals("File name: " + saved(ext).getName()));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        return saved(ext);
    }

    private File saved(String ext) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(ext));
        // listFiles returns null while the folder does not exist; only the first match is
        // returned, so each test expects at most one file per extension.
        return files == null || files.length == 0 ? null : files[0];
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void playsARemoteVideoDownloadsItThenSharesAndOpensTheSavedList() throws Exception {
        ActivityController<PlayVideoActivity> controller = start(PlayVideoActivity.videoDetail.getNo_watermark());
        PlayVideoActivity activity = controller.get();
        // Before resume the player is already buffering the remote stream, and the spinner is
        // showing.
        assertEquals(Player.STATE_BUFFERING, activity.player.getPlaybackState());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        playUntilReady(controller);

        View playerView = activity.findViewById(R.id.player_view);
        assertTrue(playerView.getHeight() > 0); // the ad banner below takes no room
        View controls = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controller);
        int shown = controls.getVisibility();
        // Each tap toggles the controller's visibility, so a second tap restores the original
        // state.
        playerView.performClick();
        assertNotEquals(shown, controls.getVisibility());
        playerView.performClick();
        assertEquals(shown, controls.getVisibility());

        File file = download(activity, R.id.btnNoWaterMark, ".mp4");
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes(new File(MEDIA, "7001000000000000001.mp4")), bytes(file));
        assertEquals(View.GONE, activity.findViewById(R.id.lnDownload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnDownloadDone).getVisibility());
        assertEquals("Size: 1.43 Mbs", ((TextView) activity.findViewById(R.id.tvSizeVid)).getText().toString());

        // The chooser opens from the scanner's callback, with the saved file's media-store row.
        activity.findViewById(R.id.btnShare).performClick();
        // Idling delivers the media scanner's callback, which starts the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI resolves to a media-store row whose _data column is the saved file.
        try (Cursor row = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getAbsolutePath(), row.getString(row.getColumnIndex("_data")));
        }

        // Installing a package with this name makes the first choice in the more dialog usable.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        activity.findViewById(R.id.btnMore).performClick();
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 reposts to the installed package: the chooser wraps an intent aimed at that
        // package with the saved file as its stream, and it carries a generic video intent as its
        // first initial intent.
        more.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent repost = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(file.getName(), repost.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());
        assertEquals("video/*", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getType());
        // Item 1 needs another app that is not installed here, so it only shows a toast.
        more.getListView().performItemClick(null, 1, 1);
        assertEquals("We only support who already install Facebook app.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnPlay).performClick();
        // Play opens the saved-files list and closes the player.
        assertEquals(DownloadedVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void watermarkAndMusicSaveTheirOwnFilesWithMediaStoreRows() throws Exception {
        ActivityController<PlayVideoActivity> controller = start(PlayVideoActivity.videoDetail.getNo_watermark());
        PlayVideoActivity activity = controller.get();
        File video = download(activity, R.id.btnWaterMark, ".mp4");
        // The watermark button saves the watermarked stub, a different file from the no-watermark
        // one.
        assertArrayEquals(bytes(new File(MEDIA, "7001000000000000001_wm.mp4")), bytes(video));
        // Music is saved as .mp3 in the same folder, taken from the sound's own media file.
        File music = download(activity, R.id.btnDownMusic, ".mp3");
        assertArrayEquals(bytes(new File(MEDIA, "6900000000000000101.mp3")), bytes(music));

        String[] columns = {"_data", "title", "description"};
        // Each saved file gets a row in its own media collection, holding the video's caption as
        // title and the author's name as description.
        for (Object[] row : new Object[][]{{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video}, {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music}}) {
            try (Cursor c = activity.getContentResolver().query((Uri) row[0], columns, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(((File) row[1]).getAbsolutePath(), c.getString(0));
                assertEquals("Pancakes in three steps #breakfast", c.getString(1));
                assertEquals("Lena Park", c.getString(2));
            }
        }
        controller.pause();
    }

    @Test
    public void aFailedDownloadSavesNothingAndSaysSo() throws Exception {
        ActivityController<PlayVideoActivity> controller = start(PlayVideoActivity.videoDetail.getNo_watermark());
        playUntilReady(controller);
        PlayVideoActivity activity = controller.get();
        activity.player.pause(); // the spinner then shows only the download
        // A server that is started and stopped straight away leaves a base URL that nothing
        // listens on, so the no-watermark download cannot connect.
        SiteServer offline = new SiteServer(MEDIA.getParentFile()).start();
        PlayVideoActivity.videoDetail.no_watermark = offline.getBaseUrl() + "/media/7001000000000000001.mp4";
        offline.stop();
        PlayVideoActivity.videoDetail.watermark = server.getBaseUrl() + "/media/gone.mp4"; // answered 404
        for (int button : new int[]{R.id.btnNoWaterMark, R.id.btnWaterMark}) {
            activity.findViewById(button).performClick();
            // Each failure ends with the spinner hidden, the done panel still hidden and a failure
            // toast.
            idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
            assertEquals(View.GONE, activity.findViewById(R.id.lnDownloadDone).getVisibility());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        }
        // Neither failed attempt leaves a partial .mp4 file behind.
        assertNull(saved(".mp4"));
        controller.pause();
    }

    @Test
    public void playsALocalFileWithoutTheDownloadPanel() throws Exception {
        // Given a file path instead of a URL, the screen hides the download panel but still plays
        // the file.
        File local = new File(folder, "Lena Park/-1234.mp4");
        local.getParentFile().mkdirs();
        Files.copy(new File(MEDIA, "7001000000000000002.mp4").toPath(), local.toPath());
        ActivityController<PlayVideoActivity> controller = start(local.getAbsolutePath());
        assertEquals(View.GONE, controller.get().findViewById(R.id.lnRootDownload).getVisibility());
        playUntilReady(controller);
        controller.pause();
    }
}
