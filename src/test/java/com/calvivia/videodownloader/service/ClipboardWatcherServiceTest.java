/*
 * Drives ClipboardWatcherService under Robolectric by writing to the clipboard manager and reading
 * back what the shadow notification manager holds. startWatcher is called before any clip is set,
 * since only a running watcher reacts to a copy. The first test checks the prompt's title and its
 * three action buttons, whose pending intents carry the actions sent to NotificationActionService.
 * The second checks three things: an empty clip posts nothing, a newer link replaces the older
 * prompt, and a destroyed watcher posts nothing more.
 */
package com.calvivia.videodownloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.calvivia.videodownloader.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import archigenie.tiktok.video_downlaod.R;

public class ClipboardWatcherServiceTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final ShadowNotificationManager notifications = shadowOf(nm);

    /**
     * startCommand(0, 1) passes no flags and start id 1, and the controller is returned so a test
     * can destroy the service later.
     */
    ServiceController<ClipboardWatcherService> startWatcher() {
        return Robolectric.buildService(ClipboardWatcherService.class, new Intent(app, ClipboardWatcherService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void aCopiedLinkPostsTheYesNoNeverPrompt() {
        startWatcher();
        String link = link("lena.cooks", "7001000000000000001");
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));

        Notification n = notifications.getNotification(ClipboardWatcherService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.download_vid_instructions), shadowOf(n).getContentTitle());
        String[] words = {app.getString(R.string.yes), app.getString(R.string.no), app.getString(R.string.never)};
        String[] actions = {NotificationActionService.ACTION_YES, NotificationActionService.ACTION_NO, NotificationActionService.ACTION_NEVER};
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], n.actions[i].title.toString());
            Intent sent = shadowOf(n.actions[i].actionIntent).getSavedIntent();
            assertEquals(actions[i], sent.getAction());
            // Only the first (yes) button carries the copied link as its "url" extra; for no and
            // never the extra is absent, so getStringExtra returns null.
            assertEquals(i == 0 ? link : null, sent.getStringExtra("url"));
        }
    }

    @Test
    public void oneLatestPromptNoneForEmptyClipsOrOnceStopped() {
        ServiceController<ClipboardWatcherService> watcher = startWatcher();
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        assertEquals(0, notifications.size());

        String second = link("tomasz.rides", "7001000000000000004");
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link("lena.cooks", "7001000000000000001")));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", second));
        // Two links in a row still leave a single notification, because both are posted under
        // NOTIFICATION_ID and the second replaces the first.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(ClipboardWatcherService.NOTIFICATION_ID);
        assertEquals(second, shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("url"));

        watcher.destroy();
        // cancelAll clears the prompt from before, so a null afterwards shows the stopped watcher
        // posted nothing new rather than the old prompt lingering.
        nm.cancelAll();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", second));
        assertNull(notifications.getNotification(ClipboardWatcherService.NOTIFICATION_ID));
    }
}
