/*
 * Handles the three buttons of the clipboard prompt on the IntentService worker thread. Yes with a
 * non-empty url looks the link up through the shared downloader in an AsyncTask. On success it
 * starts DownloadJob for the video's watermarked file under the author's nickname. Never turns off
 * the prompt preference and then calls Utils.installServices, and every action, No included,
 * finally cancels the prompt.
 */
package com.calvivia.videodownloader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.TikTokApp;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;

import downloader.api_archigenie_download.models.TiktokVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class NotificationActionService extends IntentService {
    /**
     * Matched in onHandleIntent; ClipboardWatcherService sets these actions on its buttons'
     * intents.
     */
    public static final String ACTION_YES = "com.tiktok.videodownloader.DOWNLOAD_YES";
    public static final String ACTION_NO = "com.tiktok.videodownloader.DOWNLOAD_NO";
    public static final String ACTION_NEVER = "com.tiktok.videodownloader.DOWNLOAD_NEVER";

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (android.text.TextUtils.equals(ACTION_YES, action)) {
            String url = intent.getStringExtra("url");
            if (!android.text.TextUtils.isEmpty(url)) {
                Toast.makeText(getApplicationContext(), R.string.download_start, Toast.LENGTH_SHORT).show();
                // The lookup runs in the task, so onHandleIntent goes on to cancel the prompt
                // without waiting for the result.
                new GetInfoVidUrlTask(NotificationActionService.this).execute(url);
            }
        } else if (android.text.TextUtils.equals(ACTION_NEVER, action)) {
            AppPreferences.setEnableShowNotify(false);
            Utils.installServices(this);
        }

        NotificationManagerCompat nm = NotificationManagerCompat.from(NotificationActionService.this);
        nm.cancel(ClipboardWatcherService.NOTIFICATION_ID);
    }

    public class GetInfoVidUrlTask extends AsyncTask<String, Void, TiktokVideo> {

        /**
         * Held weakly so the task does not keep the service alive; get() is read in onPostExecute.
         */
        private WeakReference<Context> activityReference;

        public GetInfoVidUrlTask(Context context) {
            activityReference = new WeakReference<Context>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public TiktokVideo doInBackground(String... params) {
            TiktokVideo response = null;
            try {
                // Either failure leaves the result null, and onPostExecute then starts nothing and
                // says the download failed.
                response = TikTokApp.getDownloader().tiktokVidDetailFromLink(params[0], true);
            }
            catch (InterruptedException | JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        public void onPostExecute(TiktokVideo feed) {
            super.onPostExecute(feed);

            if (feed != null) {
                ArrayList<String> arrayUrls = new ArrayList<>();

                // Only the watermarked file is queued, as a one-item list in the form that
                // DownloadJob reads from DOWNLOAD_IDS_KEY.
                arrayUrls.add(feed.getWatermarkedFile());

                Intent intent = new Intent(activityReference.get(), DownloadJob.class);
                intent.setAction(DownloadJob.DOWNLOAD_VIDEO_BY_URLS_ACTION);
                intent.putStringArrayListExtra(DownloadJob.DOWNLOAD_IDS_KEY, arrayUrls);
                // The nickname becomes DownloadJob's folder name under "TikTok Downloader".
                intent.putExtra(DownloadJob.USER_OWNER_NAME_KEY, feed.getAuthor().getNickname());
                activityReference.get().startService(intent);
            } else {
                Toast.makeText(activityReference.get(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
