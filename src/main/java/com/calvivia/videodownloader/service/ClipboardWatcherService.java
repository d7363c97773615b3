/*
 * Watches the system clipboard while the service lives. Each time the primary clip changes to
 * non-empty text, it posts a single prompt notification offering to download that text. onCreate
 * registers the clipboard listener and onDestroy removes it, and the static serviceIsRunning flag
 * mirrors that window. Each change goes from the listener to performClipboardCheck to
 * sendNotification, always under NOTIFICATION_ID, so a newer clip's prompt replaces an older one.
 * The prompt's Yes, No and Never buttons hand the clip to NotificationActionService.
 */
package com.calvivia.videodownloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.utils.Utils;

public class ClipboardWatcherService extends Service {

    /**
     * Static, so other code can ask whether the watcher is active without binding to it; it is
     * true from onCreate until onDestroy.
     */
    public static boolean serviceIsRunning = false;

    public ClipboardWatcherService() {}

    // Listener for changes in clipboard
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            performClipboardCheck();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // carries nothing this service reads, since all work is driven by the clipboard listener.
        return START_STICKY; // Run until explicitly stopped.
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener stays registered for the service's whole life, which is why onDestroy must
        // remove it.
        clipboardManager.addPrimaryClipChangedListener(this.listener);
        serviceIsRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is set to null after removal, so a repeated onDestroy skips the clipboard
        // lookup.
        if (listener != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(listener);
            listener = null;
        }
        serviceIsRunning = false;
        Log.e("Download", "stop self onDestroy");

    }


    public void performClipboardCheck() {
        try {
            // Any exception from reading the clipboard or posting is swallowed, so one bad clip
            // does not stop the watcher.
            String clipboardContent = Utils.getCurrentClipboard(this);
            if (!android.text.TextUtils.isEmpty(clipboardContent)) {
                NotificationManagerCompat nm = NotificationManagerCompat.from(ClipboardWatcherService.this);
                // Cancelling the previous prompt before posting under the same id replaces an
                // older clip's prompt with the new one.
                nm.cancel(NOTIFICATION_ID);

                sendNotification(clipboardContent, NOTIFICATION_ID);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * NotificationActionService cancels this id after any button press.
     */
    public static final int NOTIFICATION_ID = 1222;

    public void sendNotification(String message, int notifyID) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        String CHANNEL_ID = "tiktok_channel_03";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android O and later a channel is required, and its IMPORTANCE_LOW governs the
            // prompt there. The builder's PRIORITY_HIGH only matters on older versions.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "TikTok Video downloading", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            CHANNEL_ID = channel.getId();
        }

        try {
            Intent intentMain = new Intent(this, NewMainActivity.class);

            intentMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the body opens NewMainActivity, and SINGLE_TOP with CLEAR_TOP reuses an
            // instance already on the task.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intentMain, 0);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            notificationBuilder.setContentTitle(getString(R.string.download_vid_instructions))
                    .setSmallIcon(R.drawable.ic_file_download_statusbar)
                    .setContentIntent(pendingIntent)
                    .setTicker(getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary2));


            // Only the Yes intent carries the clip, as the "url" extra. Each button has its own
            // request code and action, so their pending intents stay separate. FLAG_UPDATE_CURRENT
            // makes the Yes intent carry the newest clip each time the prompt is reposted.
            notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_download_action_notify, getString(R.string.yes),
                    PendingIntent.getService(this, 1223, new Intent(this, NotificationActionService.class)
                            .setAction(NotificationActionService.ACTION_YES).putExtra("url", message), PendingIntent.FLAG_UPDATE_CURRENT)).build());


            notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_cancel_action_notify, getString(R.string.no),
                    PendingIntent.getService(this, 1224, new Intent(this, NotificationActionService.class)
                            .setAction(NotificationActionService.ACTION_NO), PendingIntent.FLAG_UPDATE_CURRENT)).build());

            notificationBuilder.addAction(new NotificationCompat.Action.Builder(0, getString(R.string.never),
                    PendingIntent.getService(this, 1225, new Intent(this, NotificationActionService.class)
                            .setAction(NotificationActionService.ACTION_NEVER), PendingIntent.FLAG_UPDATE_CURRENT)).build());

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            }

            // Built after the priority and category are set, so the posted prompt carries them.
            Notification mNotification = notificationBuilder.build();
            // FLAG_NO_CLEAR keeps the prompt from being swiped away or removed by clear-all. It
            // leaves when tapped (setAutoCancel) or when NotificationActionService answers a
            // button.
            mNotification.flags |= Notification.FLAG_NO_CLEAR;

            notificationManager.notify(notifyID, mNotification);
        } catch (Exception ex) {
            // A failure here is only logged, and no prompt appears for that clip.
            ex.printStackTrace();
        }

    }

}
