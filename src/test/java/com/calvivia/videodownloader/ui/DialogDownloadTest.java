/*
 * Drives DialogDownload end to end. lookUp starts the launcher activity, types a link into the
 * link tab and presses Download; the dialog then loads the video's details from the test site.
 * download waits for the info panel, presses one of the download buttons and waits for the
 * progress bar to hide. The tests then check files in the app's download folder, media store rows,
 * toasts and started intents. serveOther swaps in a second site with its own catalogue by pointing
 * the videodownloader.api.base property at it, stopOther restores the shared server, and sizeText
 * recomputes the size label the dialog shows.
 */
package com.calvivia.videodownloader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.videodownloader.AppTestBase;
import com.calvivia.videodownloader.ListVideoActivity;
import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.PlayVideoActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import archigenie.tiktok.video_downlaod.R;
import stand_in.SiteServer;

public class DialogDownloadTest extends AppTestBase {
    private static final String PANCAKES = "7001000000000000001";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File downloads;
    private SiteServer other;

    @Before
    public void setUpPhone() {
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @After
    public void stopOther() {
        // other is set only when the test called serveOther; the property is then pointed back at
        // the shared server so later tests reach their usual catalogue.
        if (other != null) {
            other.stop();
            System.setProperty("videodownloader.api.base", server.getBaseUrl());
        }
    }

    /** Types the link into the link tab and presses Download; returns the dialog it opened, if any. */
    private DialogDownload lookUp(String link) {
        // The launcher intent starts the activity as it would be started from the home screen, and
        // its frame holds the link tab.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        VideoUrlFragment linkTab = (VideoUrlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((EditText) linkTab.getView().findViewById(R.id.edtUrl)).setText(link);
        linkTab.getView().findViewById(R.id.btnDownload).performClick();
        // The dialog is shown through a fragment transaction, so pending transactions run before
        // it is looked up by its class's simple name; null means no dialog was shown.
        linkTab.getChildFragmentManager().executePendingTransactions();
        return (DialogDownload) linkTab.getChildFragmentManager().findFragmentByTag(DialogDownload.class.getSimpleName());
    }

    /** Looks the link up, waits for the video's info, presses the button and waits for the download to end. */
    private View download(String link, int button) throws Exception {
        View v = lookUp(link).getView();
        // A button is pressed only once the info panel is visible, which means the details have
        // loaded.
        idleUntil(() -> v.findViewById(R.id.lnVideoInfo).getVisibility() == View.VISIBLE);
        v.findViewById(button).performClick();
        // The progress bar hides after both success and failure, so callers check lnDownloadDone
        // or the toasts to tell which.
        idleUntil(() -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A catalogue of its own (creators named with "..", a video of about 1 MB) served by a second site. */
    private String serveOther() throws Exception {
        File folder = temp.newFolder();
        new File(folder, "media").mkdir();
        // The sizes matter: 900 bytes for the small video, and 1,044,382 bytes (about 0.996 MB)
        // for the truncation test.
        Files.write(new File(folder, "media/small.mp4").toPath(), new byte[900]);
        Files.write(new File(folder, "media/big.mp4").toPath(), new byte[1_044_382]);
        Files.write(new File(folder, "media/m.mp3").toPath(), new byte[600]);
        // Creator 1 has nickname "../x", creator 2 has unique id "../../y", and creator 3 owns the
        // big video; each video names its creator by unique id and uses music 1.
        String creator = "{\"suid\":\"S%s\",\"nickname\":\"%s\",\"unique_id\":\"%s\",\"avatar\":\"a.png\"}";
        String video = "{\"id\":\"800000000000000000%s\",\"description\":\"d\",\"duration\":1,\"comment_count\":0,"
                + "\"play_count\":0,\"digg_count\":0,\"creator\":\"%s\",\"music\":\"1\",\"video\":\"%s\","
                + "\"watermark\":\"small.mp4\",\"thumb\":\"t.png\"}";
        String json = "{\"creators\":[" + String.format(creator, 1, "../x", "dots") + ","
                + String.format(creator, 2, "Fine", "../../y") + "," + String.format(creator, 3, "Big", "big") + "],"
                + "\"musics\":[{\"id\":\"1\",\"title\":\"T\",\"author\":\"A\",\"file\":\"m.mp3\"}],\"videos\":["
                + String.format(video, 1, "dots", "small.mp4") + "," + String.format(video, 2, "../../y", "small.mp4") + ","
                + String.format(video, 3, "big", "big.mp4") + "]}";
        Files.write(new File(folder, "catalogue.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        other = new SiteServer(folder).start();
        // Setting the property sends the app's lookups to this site until stopOther puts it back.
        System.setProperty("videodownloader.api.base", other.getBaseUrl());
        return other.getBaseUrl();
    }

    @Test
    public void aLinkShowsTheVideo() throws Exception {
        DialogDownload dialog = lookUp(link("lena.cooks", PANCAKES));
        View v = dialog.getView();
        ImageView thumb = v.findViewById(R.id.ivThumb);
        // Picasso hands finished images over in batches after a delay on the (simulated) clock.
        idleUntil(() -> {
            // Each check advances the clock 100 ms so Picasso's batch delivery can run; the
            // thumbnail counts as loaded once it holds a PicassoDrawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return thumb.getDrawable() != null && thumb.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        assertEquals(View.VISIBLE, v.findViewById(R.id.lnVideoInfo).getVisibility());
        assertEquals("Pancakes in three steps #breakfast", text(v, R.id.tvName));
        assertEquals("Lena Park", text(v, R.id.tvCreator));
        assertEquals("See more videos of @lena.cooks", text(v, R.id.tvUniqueId));
        assertEquals("Morning Tune", text(v, R.id.tvMusic));
        assertEquals(View.VISIBLE, v.findViewById(R.id.lnDownload).getVisibility());
        // Opening the dialog downloads nothing until a button is pressed.
        assertFalse(new File(downloads, "TikTok Downloader").exists());

        // "See more" opens the creator's videos, the music title the music's.
        v.findViewById(R.id.lnAuthor).performClick();
        Intent creator = shadowOf(app).getNextStartedActivity();
        assertEquals(ListVideoActivity.class.getName(), creator.getComponent().getClassName());
        // Creator and music both open ListVideoActivity with a "userId" extra; isOpeningVideosUser
        // tells them apart, true for the creator's videos and false for the music's.
        assertEquals("MS4wLjABAAAAlenaCooks01", creator.getStringExtra("userId"));
        assertTrue(creator.getBooleanExtra("isOpeningVideosUser", false));
        v.findViewById(R.id.tvMusic).performClick();
        Intent music = shadowOf(app).getNextStartedActivity();
        assertEquals("6900000000000000101", music.getStringExtra("userId"));
        assertFalse(music.getBooleanExtra("isOpeningVideosUser", true));

        // A video without music still shows, with no music to download or open.
        dialog.videoDetail.music = null;
        // Clearing music and redrawing the same dialog gives the no-music case without another
        // fixture: the music button then reads not_found, and tapping the title starts nothing.
        dialog.updateVideoInfo();
        assertEquals(app.getString(R.string.not_found), text(v, R.id.btnDownMusic));
        v.findViewById(R.id.tvMusic).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownEmptyAndProfileLinks() throws Exception {
        DialogDownload dialog = lookUp(link("lena.cooks", "7001000000000000999"));
        // An id the catalogue lacks ends in a toast, and the dialog is dismissed.
        idleUntil(() -> "The video doesn't exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isAdded());

        ShadowToast.reset();
        // An empty link shows no dialog at all, only the no_vid_url toast.
        assertNull(lookUp(""));
        assertEquals(app.getString(R.string.no_vid_url), ShadowToast.getTextOfLatestToast());

        // A profile link with no video goes straight to the creator's video list once the lookup
        // answers, hence the wait for the started activity.
        lookUp(server.getBaseUrl() + "/@tomasz.rides");
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ListVideoActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("MS4wLjABAAAAtomaszRides02", started[0].getStringExtra("userId"));
        assertTrue(started[0].getBooleanExtra("isOpeningVideosUser", false));
    }

    @Test
    public void downloadsEachKindThenPlaysSharesAndReposts() throws Exception {
        File folder = new File(downloads, "TikTok Downloader/Lena Park");
        // Each row holds the button to press, the stub file whose bytes must come out, and the
        // media store table the saved file must be registered in.
        Object[][] kinds = {
                {R.id.btnDownMusic, "6900000000000000101.mp3", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI},
                {R.id.btnWaterMark, PANCAKES + "_wm.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI},
                {R.id.btnNoWaterMark, PANCAKES + ".mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI}};
        View v = null;
        File saved = null;
        Uri row = null;
        for (Object[] kind : kinds) {
            // Each pass opens a fresh activity and dialog for the same video, so v, saved and row
            // keep the last kind, the no-watermark video, for the steps after the loop.
            v = download(link("lena.cooks", PANCAKES), (Integer) kind[0]);
            assertEquals(View.VISIBLE, v.findViewById(R.id.lnDownloadDone).getVisibility());
            // The saved name is read from the dialog's label, minus its "File name: " prefix,
            // since the test does not predict it.
            saved = new File(folder, text(v, R.id.tvNameVid).replace("File name: ", ""));
            assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/media/" + kind[1]).toPath()),
                    Files.readAllBytes(saved.toPath()));
            // Exactly one row in the matching table must hold the saved path in its _data column;
            // its content uri is kept for the share check.
            try (Cursor rows = app.getContentResolver().query((Uri) kind[2], new String[]{"_id"}, "_data = ?",
                    new String[]{saved.getAbsolutePath()}, null)) {
                assertEquals(1, rows.getCount());
                rows.moveToFirst();
                row = ContentUris.withAppendedId((Uri) kind[2], rows.getLong(0));
            }
            assertEquals(sizeText(new File("stubs/catalogue/media/" + PANCAKES + ".mp4").length()), text(v, R.id.tvSizeVid));
        }
        // Saved videos start with the creator's unique id and a dash; only that prefix and the
        // .mp4 ending are fixed.
        assertTrue(saved.getName().startsWith("lena.cooks-") && saved.getName().endsWith(".mp4"));

        v.findViewById(R.id.btnPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), play.getStringExtra("video_url_key"));

        v.findViewById(R.id.btnShare).performClick();
        // The media store uri found above must be what the share carries, and the chooser opens
        // only after the looper runs the scanner's answer.
        shadowOf(Looper.getMainLooper()).idle(); // the chooser opens when the media scanner answers
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));

        v.findViewById(R.id.btnMore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("We only support who already install Instagram app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a package with that name is installed, the same item starts a chooser whose inner
        // intent targets it and streams the file through the FileProvider rather than the media
        // store uri.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        v.findViewById(R.id.btnMore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent repost = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), saved),
                repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // My downloads then shows the two saved videos, read from the media store.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntil(() -> ((RecyclerView) main.findViewById(R.id.listView)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedDownloadSavesNothingAndSaysSo() throws Exception {
        DialogDownload dialog = lookUp(link("lena.cooks", PANCAKES));
        View v = dialog.getView();
        idleUntil(() -> v.findViewById(R.id.lnVideoInfo).getVisibility() == View.VISIBLE);
        // The no-watermark url is replaced after the info loads, so the button downloads from a
        // url the server answers with 404.
        dialog.videoDetail.no_watermark = server.getBaseUrl() + "/media/gone.mp4"; // answered 404
        v.findViewById(R.id.btnNoWaterMark).performClick();
        idleUntil(() -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, v.findViewById(R.id.lnDownloadDone).getVisibility());
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // The owner's folder must exist yet be empty (list() would give null otherwise), so
        // nothing is kept from the failed download.
        assertArrayEquals(new String[0], new File(downloads, "TikTok Downloader/Lena Park").list());
    }

    /** The size shown is the megabytes truncated (not rounded) to two decimals. */
    private static String sizeText(long bytes) {
        // Dividing by 1048576 gives megabytes, and flooring after multiplying by 100 keeps two
        // decimals. For example, 1,044,382 bytes is 0.996 MB, 99.6 floors to 99, and the label
        // shows 0.99 rather than the rounded 1.0.
        return "Size: " + (float) (Math.floor(bytes / 1048576.0 * 100) / 100) + " Mbs";
    }

    @Test
    public void creatorNamesCannotLeadOutOfTheDownloadFolder() throws Exception {
        String site = serveOther();
        // Both links resolve to videos whose creators carry ".." names, one in the nickname and
        // one in the unique id.
        for (String link : new String[]{site + "/@dots/video/8000000000000000001", site + "/@y/video/8000000000000000002"}) {
            View v = download(link, R.id.btnNoWaterMark);
            // Both downloads must fail, so the done panel stays hidden.
            assertEquals(View.GONE, v.findViewById(R.id.lnDownloadDone).getVisibility());
        }
        // Downloads must hold nothing but the app folder, and the folder of creator 2, nicknamed
        // "Fine", must be missing or empty.
        assertArrayEquals(new String[]{"TikTok Downloader"}, downloads.list());
        File fine = new File(downloads, "TikTok Downloader/Fine");
        assertTrue(!fine.exists() || fine.list().length == 0);
    }

    @Test
    public void sizeIsTruncatedToTwoDecimals() throws Exception {
        View v = download(serveOther() + "/@big/video/8000000000000000003", R.id.btnNoWaterMark);
        // The big file is 0.996 MB, so the label must show 0.99 as sizeText truncates it, not 1.0.
        assertEquals(sizeText(1_044_382), text(v, R.id.tvSizeVid)); // 0.996 MB shows 0.99, not 1.0
    }
}
