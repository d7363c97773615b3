/*
 * Runs DownloadJob with the intent NotificationActionService would send, then checks the files it
 * writes under the public Downloads folder and the notifications it leaves. download registers a
 * local receiver for the job's completion broadcast before starting the service, then idles until
 * it fires, so every assertion runs after the job has finished. requestNotification picks the
 * result notification by skipping the one titled with the in-progress text. Saved files are named
 * after the url's String.hashCode, so the tests compute the same name to find them.
 */
package com.calvivia.videodownloader.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvivia.videodownloader.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import archigenie.tiktok.video_downlaod.R;

public class DownloadJobTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Starts DownloadJob as NotificationActionService does and waits for its completion broadcast. */
    ServiceController<DownloadJob> download(ArrayList<String> urls, String owner) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The receiver is registered before the service starts, so the completion broadcast cannot
        // be sent before anything listens for it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.set(true);
            }
        }, new IntentFilter("intent.downloaded.tiktok"));
        Intent intent = new Intent(app, DownloadJob.class).setAction(DownloadJob.DOWNLOAD_VIDEO_BY_URLS_ACTION)
                .putExtra(DownloadJob.USER_OWNER_NAME_KEY, owner);
        // A null list leaves the extra off entirely, which the second test uses to reach the job's
        // error result.
        if (urls != null) {
            intent.putStringArrayListExtra(DownloadJob.DOWNLOAD_IDS_KEY, urls);
        }
        ServiceController<DownloadJob> job = Robolectric.buildService(DownloadJob.class, intent).create().startCommand(0, 1);
        idleUntil(done::get);
        return job;
    }

    Notification requestNotification() {
        String foreground = app.getString(R.string.download_inprogress);
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> !foreground.equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
    }

    @Test
    public void downloadsTheUrlsIntoTheOwnersFolder() throws Exception {
        String[] names = {"7001000000000000001.mp4", "7001000000000000002_wm.mp4"};
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(server.getBaseUrl() + "/media/" + name);
        }
        ServiceController<DownloadJob> job = download(urls, "Lena Park");
        for (int i = 0; i < 2; i++) {
            // Each saved file must match its source in the stub catalogue byte for byte; a url
            // whose hashCode is 42 would be found at 42.mp4 in the owner's folder.
            assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/media/" + names[i]).toPath()), Files.readAllBytes(
                    new File(downloads(), "TikTok Downloader/Lena Park/" + urls.get(i).hashCode() + ".mp4").toPath()));
        }
        assertNull(shadowOf(job.get()).getLastForegroundNotification()); // "in progress" is gone once done
        Notification done = requestNotification();
        // The title is built from the number of urls (2 here) and the owner name.
        assertEquals("Downloading 2 video from Lena Park", shadowOf(done).getContentTitle().toString());
        assertEquals(app.getString(R.string.download_complete), shadowOf(done).getContentText().toString());
        assertEquals("NOTIFICATION_DOWNLOADED_ACTION", shadowOf(done.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void keepsToItsFolderAndReportsAMissingListOrAFailedDownload() throws Exception {
        // An owner of "../x" must not lead the job outside its folder: no "x" directory may appear
        // directly under Downloads, where "TikTok Downloader/../x" would resolve.
        download(new ArrayList<>(Arrays.asList(server.getBaseUrl() + "/media/7001000000000000003.mp4")), "../x");
        assertFalse(new File(downloads(), "x").exists());

        nm.cancelAll();
        // Without a url list the job still finishes and broadcasts, and it reports "Error!" as its
        // result text.
        download(null, "Lena Park");
        assertEquals("Error!", shadowOf(requestNotification()).getContentText().toString());

        nm.cancelAll();
        String gone = server.getBaseUrl() + "/media/gone.mp4"; // answered 404
        download(new ArrayList<>(Arrays.asList(gone)), "Lena Park");
        assertEquals("Error!", shadowOf(requestNotification()).getContentText().toString());
        // The 404 leaves no partial file behind under the name that url would have had.
        assertFalse(new File(downloads(), "TikTok Downloader/Lena Park/" + gone.hashCode() + ".mp4").exists());
    }
}
