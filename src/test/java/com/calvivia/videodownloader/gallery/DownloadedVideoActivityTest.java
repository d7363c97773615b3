/*
 * Checks the saved-files list: a video in a subfolder and an mp3 at the top of the app's download
 * folder both appear, and only the video gets a play marker and a preview. The save button copies
 * a nested file to the folder top and leaves a file that is already there whole. Share sends a
 * content URI through the app's file provider.
 */
package com.calvivia.videodownloader.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.videodownloader.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import archigenie.tiktok.video_downlaod.R;

public class DownloadedVideoActivityTest extends AppTestBase {

    @Test
    public void listsTheSavedFilesWithPreviewsSavesACopyAndShares() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TikTok Downloader");
        File video = new File(folder, "Lena Park/-1111.mp4");
        File music = new File(folder, "-2222.mp3");
        video.getParentFile().mkdirs();
        Files.copy(new File("stubs/catalogue/media/7001000000000000001.mp4").toPath(), video.toPath());
        Files.copy(new File("stubs/catalogue/media/6900000000000000101.mp3").toPath(), music.toPath());

        DownloadedVideoActivity activity = Robolectric.buildActivity(DownloadedVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        WhatsAppStatusAdaptor adaptor = (WhatsAppStatusAdaptor) list.getAdapter();
        assertEquals(2, adaptor.getItemCount());
        // The test does not fix the row order, so it finds the video's position and treats the
        // other row as the music.
        int at = adaptor.moviesList.get(0).getFull_path().equals(video.getAbsolutePath()) ? 0 : 1;
        View row = list.findViewHolderForAdapterPosition(at).itemView;
        View other = list.findViewHolderForAdapterPosition(1 - at).itemView;
        assertEquals(music.getAbsolutePath(), adaptor.moviesList.get(1 - at).getFull_path());
        // ivVideo marks video rows and is hidden for audio.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivVideo).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.ivVideo).getVisibility());
        ImageView preview = row.findViewById(R.id.ivStatusImage);
        // The preview image loads asynchronously, so the test waits for it.
        idleUntil(() -> preview.getDrawable() != null);

        row.findViewById(R.id.ivDownload).performClick();
        // Saving copies the nested file to the folder top under the same name.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(folder, "-1111.mp4").toPath()));
        assertEquals("Picture Saved", ShadowToast.getTextOfLatestToast());
        // A file already in the folder stays whole.
        other.findViewById(R.id.ivDownload).performClick();
        // Comparing with the stub's length catches a copy onto itself that would truncate the
        // file.
        assertEquals(new File("stubs/catalogue/media/6900000000000000101.mp3").length(), music.length());

        row.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // Spaces in folder names are percent-encoded in the provider URI.
        assertEquals("content://archigenie.tiktok.video_downlaod.provider/external/Download/TikTok%20Downloader/Lena%20Park/-1111.mp4",
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
