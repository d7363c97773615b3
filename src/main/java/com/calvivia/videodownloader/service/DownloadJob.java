/*
 * Runs as a foreground service that downloads lists of media URLs into a per-owner folder under
 * the public Downloads directory, using one worker thread per start request. onStartCommand
 * rejects intents without an action, counts each accepted one in runningRequest and goes
 * foreground with a shared "in progress" notification. It then hands the intent to a
 * DownloadThread that has its own notification id. Each thread walks its URLs, skips those whose
 * hashed file name already exists, saves the rest through downloadPhotosByUrl and updates its own
 * progress notification. Whichever thread finishes last, by success or error, broadcasts
 * "intent.downloaded.tiktok" and stops the service.
 */
package com.calvivia.videodownloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.TikTokApp;
import com.calvivia.videodownloader.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadJob extends Service {

    public static final String DOWNLOAD_VIDEO_BY_URLS_ACTION = "download_video_by_urls";
    public static final String DOWNLOAD_IDS_KEY = "download_ids";
    public static final String USER_OWNER_NAME_KEY = "user_owner_name_key";

    public static final String TAG = "DownloadJob";
    /**
     * Set in onCreate and used from the main thread and from every DownloadThread.
     */
    NotificationManager mNotifyManager;
    /**
     * Fixed id of the foreground notification, shared by every request. Per-request progress is
     * posted under ids from NotificationID instead.
     */
    private int notificationId = 124456;
    /**
     * Counts the requests whose threads have not finished yet. It is static and reset to zero each
     * time the service is created.
     */
    public static final AtomicInteger runningRequest = new AtomicInteger(0);

    /**
     * Process-wide counter that gives each request a distinct notification id, starting at 1, so
     * concurrent downloads show separate progress entries.
     */
    public static class NotificationID {
        private final static AtomicInteger counter = new AtomicInteger(0);
        public static int getID() {
            return counter.incrementAndGet();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        runningRequest.set(0);
    }

    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A restart can deliver a null intent. The action is needed by DownloadThread. Such
        // intents are not counted in runningRequest.
        if (intent == null || intent.getComponent() == null
                || TextUtils.isEmpty(intent.getAction())) {
            return Service.START_NOT_STICKY;
        }

        // Incremented before this request's thread is started, so the thread's later decrement
        // always has a matching count.
        runningRequest.incrementAndGet();
        String CHANNEL_ID = "lite_channel_03";

        Toast.makeText(getApplicationContext(), R.string.download_inprogress, Toast.LENGTH_SHORT).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "TikTok downloading", NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(channel);
            CHANNEL_ID = channel.getId();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Taken once per request and passed to its thread, so each request updates only its own
        // notification.
        final int requestNotificationId = NotificationID.getID();

        try {

            // Tapping the notification opens the main screen.
            Intent i = new Intent(this, NewMainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);

            Notification mNotification = mBuilder.setContentTitle(getString(R.string.download_inprogress))
                    .setSmallIcon(R.drawable.ic_file_download_statusbar)
                    .setContentIntent(pendingIntent)
                    .setTicker(getString(R.string.app_name))
                    .build();

            // startForeground keeps the service alive while its threads download. A failure here
            // is only logged, and the download thread still starts.
            mNotifyManager.notify(notificationId, mNotification);

            startForeground(notificationId, mNotification);


        } catch (Exception e) {
            e.printStackTrace();
        }

        Thread thr = new Thread(new DownloadThread(intent, mBuilder, requestNotificationId));
        thr.start();

        // NOT_STICKY means a killed service is not restarted, so unfinished requests are dropped
        // rather than redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shown on every destroy, including after the last request ended in the error branch.
        Toast.makeText(this, R.string.download_complete, Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs one request off the main thread. It owns mBuilder and notiId for that request and
     * shares mNotifyManager and runningRequest with the other threads.
     */
    public class DownloadThread implements Runnable {

        Intent intent;
        NotificationCompat.Builder mBuilder;
        int notiId;

        public DownloadThread(Intent intent, NotificationCompat.Builder mBuilder, int notiId) {
            this.intent = intent;
            this.mBuilder = mBuilder;
            this.notiId = notiId;
        }

        @Override
        public void run() {
            try {
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    if (DOWNLOAD_VIDEO_BY_URLS_ACTION.equals(intent.getAction())) {

                        ArrayList<String> photoUrls = intent.getStringArrayListExtra(DOWNLOAD_IDS_KEY);
                        String ownerName = intent.getStringExtra(USER_OWNER_NAME_KEY);

                        // currentItem drives the "n/total" text, while progress is the bar value
                        // out of 100.
                        int currentItem = 0;


                        int progress = 0;
                        // Integer share of the bar per URL, with one share left over for
                        // completion. One URL gives 50, and three URLs give 25 each, so the bar
                        // reaches 75 after the third and is then removed.
                        int increment = 100 / (photoUrls.size() + 1);

                        mBuilder.setContentTitle("Downloading " + photoUrls.size() +
                                String.format(" %s %s", "video", TextUtils.isEmpty(ownerName) ? "" : "from " + ownerName))
                                .setContentText(getString(R.string.download_inprogress))
                                .setSmallIcon(R.drawable.ic_file_download_statusbar);

                        mNotifyManager.notify(notiId, mBuilder.build());

                        for (String media : photoUrls) {
                            // Up to two attempts per url
                            for (int t = 0; t < 2; t++) {
                                try {
                                    // Every attempt, a retry included, adds a share and counts the
                                    // item. The catch below takes back the count, so a retry shows
                                    // the same "n/total".
                                    progress += increment;

                                    mBuilder.setProgress(100, progress, false);
                                    currentItem = currentItem + 1;
                                    mBuilder.setContentText(currentItem + "/" + photoUrls.size());
                                    mNotifyManager.notify(notiId, mBuilder.build());

                                    // Files are named by the URL's hashCode. A URL already saved
                                    // as .jpg or .mp4 in this owner's folder is not fetched again,
                                    // yet it still advances the progress.
                                    if (!existsPhoto(ownerName, String.valueOf(media.hashCode())) && !existsVideo(ownerName, String.valueOf(media.hashCode()))) {

                                        // A failed download goes on to the retry below.
                                        try {
                                            downloadPhotosByUrl(ownerName, media, String.valueOf(media.hashCode()), null, mBuilder, notiId);
                                            // Pause between items; an interrupt during it is
                                            // ignored and the loop moves on.
                                            Thread.sleep(200);
                                        } catch (InterruptedException ex) {
                                        }

                                    }

                                    // Leaves the retry loop after a success or a skip.
                                    break;
                                } catch (Exception e1) {
                                    currentItem = currentItem - 1;
                                    e1.printStackTrace();
                                    // A second failure ends the request in the error branch below.
                                    if (t == 1) {
                                        throw e1;
                                    }
                                    // Waits before the second attempt. An interrupt here goes to
                                    // the outer catch, like a failure.
                                    Thread.sleep(2000);
                                }
                            }

                        }

                    }

                    // Reached for any action. An action other than DOWNLOAD_VIDEO_BY_URLS_ACTION
                    // downloads nothing but still gets the completion notification.
                    mBuilder.setContentText(getString(R.string.download_complete))
                            // Removes the progress bar
                            .setProgress(0, 0, false).setAutoCancel(true).setSound(
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            setSmallIcon(R.drawable.ic_file_download_statusbar);
                    mNotifyManager.notify(notiId, mBuilder.build());


                    // Open notification on complete.
                    Intent intent = new Intent(DownloadJob.this, NewMainActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The action and the "type" extra are what NewMainActivity receives when this
                    // notification is tapped. FLAG_UPDATE_CURRENT refreshes the extras of a
                    // matching pending intent with request code 0.
                    intent.setAction("NOTIFICATION_DOWNLOADED_ACTION");

                    intent.putExtra("type", "others");
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    DownloadJob.this,
                                    0,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                    mBuilder.setContentIntent(resultPendingIntent);

                    mNotifyManager.notify(notiId, mBuilder.build());
                }

                // Only the request that finishes last broadcasts and stops the service, removing
                // the foreground "in progress" notification as the error path does.
                if (runningRequest.decrementAndGet() < 1) {
                    Intent intent = new Intent();
                    intent.setAction("intent.downloaded.tiktok");
                    LocalBroadcastManager.getInstance(DownloadJob.this).sendBroadcast(intent);
                    // stopForeground(true) removes the shared "in progress" notification, while
                    // each request's own notification stays.
                    DownloadJob.this.stopForeground(true);
                    DownloadJob.this.stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The request's notification switches to an error state with no bar. The thread
                // still decrements runningRequest below, so the service can stop.
                mBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText("Error!")
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.ic_file_download_statusbar);
                Intent mainApp = new Intent(DownloadJob.this, NewMainActivity.class);

                mainApp.setAction("NOTIFICATION_DOWNLOADED_ACTION");
                mainApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBuilder.setContentIntent(PendingIntent.getActivity(DownloadJob.this,
                        0, mainApp, 0));

                mNotifyManager.notify(notiId, mBuilder.build());

                if (runningRequest.decrementAndGet() < 1) {
                    Intent intent = new Intent();
                    intent.setAction("intent.downloaded.tiktok");
                    LocalBroadcastManager.getInstance(DownloadJob.this).sendBroadcast(intent);
                    DownloadJob.this.stopForeground(true);
                    DownloadJob.this.stopSelf();
                }
            }

        }

    }

    public boolean existsPhoto(String userName, String photoname) {
        // An empty owner name maps to the "Trending" folder, the same fallback that
        // downloadPhotosByUrl uses.
        String destinationFileName = TextUtils.isEmpty(userName) ? "Trending" : userName;
        // Create a path where we will place our private file on external
        // storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), File.separator + "TikTok Downloader" + File.separator + destinationFileName +
                File.separator + photoname + ".jpg");
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "TikTok Downloader");
        // A name that resolves outside "TikTok Downloader", for example one containing "..",
        // counts as not present. downloadPhotosByUrl then rejects the same path with an
        // IOException, which the caller treats as a failed attempt.
        if (!isInsideDirectory(baseDir, file)) {
            return false;
        }
        if (file.exists()) {
            return true;

        }

        return false;
    }

    public boolean existsVideo(String userName, String photoname) {
        String destinationFileName = TextUtils.isEmpty(userName) ? "Trending" : userName;

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                File.separator + "TikTok Downloader" + File.separator + destinationFileName + File.separator + photoname + ".mp4");
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "TikTok Downloader");
        if (!isInsideDirectory(baseDir, file)) {
            return false;
        }
        if (file.exists()) {
            return true;

        }

        return false;
    }

    /**
     * Fetches photoUrl with the shared OkHttp client and writes the body to Downloads/TikTok
     * Downloader/<userName or Trending>/<name><extension>, then asks the media scanner to index
     * the file. The name is photoname, else the URL's hashCode, else a timestamp, and the
     * extension comes from Utils.getFileExtension. It throws IOException for an escaping path, a
     * non-success status or a failed write.
     */
    public void downloadPhotosByUrl(String userName, String photoUrl, String photoname, String prefix, NotificationCompat.Builder mBuilder, int notiId) throws IOException {
        Response response = null;

        try {
            Calendar calendar = Calendar.getInstance();

            StringBuilder newFileNameBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(photoname)) {
                newFileNameBuilder.append(photoname);
            } else if (!TextUtils.isEmpty(photoUrl)) {
                newFileNameBuilder.append(photoUrl.hashCode());
            } else {
                newFileNameBuilder.append(calendar.get(Calendar.YEAR));
                newFileNameBuilder.append("-" + calendar.get(Calendar.MONTH));
                newFileNameBuilder.append("-" + calendar.get(Calendar.DAY_OF_MONTH));

                newFileNameBuilder.append("-" + calendar.get(Calendar.HOUR_OF_DAY));
                newFileNameBuilder.append("-" + calendar.get(Calendar.MINUTE));
                newFileNameBuilder.append("-" + calendar.get(Calendar.SECOND));
                // Calendar.MONTH is zero-based, so March appends 2. A 13-digit millisecond time
                // keeps only its last five digits here.
                newFileNameBuilder.append("-" + String.valueOf(new Date().getTime()).substring(8));
            }

            String fileExtension = Utils.getFileExtension(photoUrl);

            newFileNameBuilder.append(fileExtension);

            String destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "TikTok Downloader";

            File mediaObj = new File(destinationDir);
            File baseDir = mediaObj;
            if (!mediaObj.exists()) {
                mediaObj.mkdirs();
            }

            if (!TextUtils.isEmpty(userName)) {
                destinationDir += File.separator + userName;
            } else {
                destinationDir += File.separator + "Trending";
            }

            mediaObj = new File(destinationDir);
            File outputMediaFile = new File(destinationDir, newFileNameBuilder.toString());
            // Checked before the owner folder is created, so a user name that escapes the base
            // directory never gets a folder made for it.
            if (!isInsideDirectory(baseDir, outputMediaFile)) {
                throw new IOException("Invalid destination path: " + outputMediaFile.getPath());
            }
            if (!mediaObj.exists()) {
                mediaObj.mkdirs();
            }

            // The browser User-Agent and the other headers are only sent along; the call stays a
            // plain GET with no body.
            Request request = new Request.Builder()
                    .url(photoUrl)
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Nexus 6P Build/OPP3.170518.006) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Mobile Safari/537.36")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Connection", "keep-alive")
                    .build();

            // execute request
            response = TikTokApp.getHttpClient().newCall(request).execute();
            // An error status has no media to save.
            if (!response.isSuccessful()) {
                throw new IOException("Download failed: HTTP " + response.code());
            }

            // save downloaded bytes to file
            // Okio.sink(File) truncates, so an existing file with the same name is overwritten. A
            // failed write closes the sink and leaves no partial file, which would count as present.
            try (BufferedSink sink = Okio.buffer(Okio.sink(outputMediaFile))) {
                // Streams the body straight into the file without holding it all in memory.
                sink.writeAll(response.body().source());
            } catch (IOException e) {
                outputMediaFile.delete();
                throw e;
            }

            // Reached only after a complete write, so the scanner is never pointed at a partial
            // file.
            refreshGallery(outputMediaFile);

            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (response != null) {
                try {
                    // Closing here releases the connection on every path, including when the
                    // status check or the write throws.
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            // Canonical paths resolve "." and ".." before the comparison. Appending the separator
            // keeps a sibling such as "TikTok Downloader2" from matching and means the base
            // directory itself is not inside.
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void refreshGallery(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the file is scanned directly, with a callback that does nothing.
            // Older versions get a media-mounted broadcast for the file's URI instead.
            MediaScannerConnection.scanFile(Utils.applicationContext, new String[]{
                    file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } else {
            String path = file.getAbsolutePath();
            Utils.applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
