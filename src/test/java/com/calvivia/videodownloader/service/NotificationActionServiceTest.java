/*
 * Tests NotificationActionService by pressing the buttons on the prompt the real
 * ClipboardWatcherService posts, so the intents are exactly those the prompt carries. button
 * starts a watcher and copies a link, then clears the recorded service starts. press runs the
 * action service and idles until the prompt is gone, which every button leads to. The yes test
 * follows the chain further: the resolved download url and owner reach DownloadJob, and running
 * that job makes the video appear in My downloads.
 */
package com.calvivia.videodownloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.calvivia.videodownloader.AppTestBase;
import com.calvivia.videodownloader.ui.MyDownloadFragmentTest;
import com.calvivia.videodownloader.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import archigenie.tiktok.video_downlaod.R;

public class NotificationActionServiceTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    final ShadowApplication shadowApp = shadowOf(app);

    /** Copies the link with the watcher running and returns the intent of prompt button i. */
    Intent button(int i, String link) {
        Robolectric.buildService(ClipboardWatcherService.class, new Intent(app, ClipboardWatcherService.class)).create().startCommand(0, 1);
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link));
        Notification n = notifications.getNotification(ClipboardWatcherService.NOTIFICATION_ID);
        // Clearing here means any service found later was started by the button press, not during
        // the setup above.
        shadowApp.clearStartedServices();
        return shadowOf(n.actions[i].actionIntent).getSavedIntent();
    }

    void press(Intent intent) throws Exception {
        Robolectric.buildService(NotificationActionService.class, intent).create().startCommand(0, 1);
        idleUntil(() -> notifications.getNotification(ClipboardWatcherService.NOTIFICATION_ID) == null);
    }

    @Test
    public void yesResolvesTheLinkAndStartsTheDownload() throws Exception {
        press(button(0, link("lena.cooks", "7001000000000000001")));
        // The DownloadJob start can come after the prompt is cleared, so the test idles again
        // until a start is recorded.
        idleUntil(() -> shadowApp.peekNextStartedService() != null);

        Intent job = shadowApp.getNextStartedService();
        assertEquals(DownloadJob.class.getName(), job.getComponent().getClassName());
        assertEquals(DownloadJob.DOWNLOAD_VIDEO_BY_URLS_ACTION, job.getAction());
        // Yes resolves the link to the watermarked media url on the test server, passed as a
        // one-element list.
        assertEquals(Collections.singletonList(server.getBaseUrl() + "/media/7001000000000000001_wm.mp4"),
                job.getStringArrayListExtra(DownloadJob.DOWNLOAD_IDS_KEY));
        assertEquals("Lena Park", job.getStringExtra(DownloadJob.USER_OWNER_NAME_KEY));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_start)));

        // The job's video shows in My downloads after its completion broadcast.
        MyDownloadFragmentTest downloads = new MyDownloadFragmentTest();
        downloads.open(0);
        // The recorded intent is replayed into a real DownloadJob, whose completion broadcast lets
        // the already open My downloads tab list one video.
        Robolectric.buildService(DownloadJob.class, job).create().startCommand(0, 1);
        idleUntil(() -> downloads.grid().getAdapter().getItemCount() == 1);
    }

    @Test
    public void noDismissesAndNeverTurnsPromptsOff() throws Exception {
        String link = link("lena.cooks", "7001000000000000002");
        press(button(1, link));
        // No starts nothing and leaves prompts enabled; never then turns the preference off and
        // stops the watcher.
        assertNull(shadowApp.getNextStartedService());
        assertTrue(AppPreferences.isEnableShowNotify());

        press(button(2, link));
        assertFalse(AppPreferences.isEnableShowNotify());
        assertEquals(ClipboardWatcherService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
