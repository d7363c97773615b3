/*
 * Plays a video given by URL or path in the launching Intent with ExoPlayer and, when the source
 * is a web URL, offers to download the no-watermark, watermark or music variant described by the
 * static videoDetail. The player follows the lifecycle: it is built in onStart or onResume
 * depending on the SDK level and released in onPause. A download runs in DownVidUrlTask, which
 * writes the response body into a folder under the public Downloads directory. Back on the main
 * thread, the task stores the file in vidFile, swaps the download panel for the done panel and
 * registers the file with the media store. The share and more buttons read vidFile, so they rely
 * on a finished download.
 */
package com.calvivia.videodownloader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import archigenie.tiktok.video_downlaod.FotoEditorIncSplash.Activities_archigenie.loadintertialads;
import archigenie.tiktok.video_downlaod.R;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.calvivia.videodownloader.gallery.DownloadedVideoActivity;
import com.calvivia.videodownloader.ui.DialogDownload;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;

import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class PlayVideoActivity extends AppCompatActivity implements PlayerControlView.VisibilityListener, View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; the size extra uses the separate literal key "sizeVid".
     */
    public static final String VIDEO_URL_KEY = "video_url_key";
    public static final String ID_URL_KEY = "videoId";
    public static final String ALBUM_URL_KEY = "album_url_key";
    String videoUrl,videoId ;
    String albumName;
    AdView mAdView;
    public ExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private PlayerView playerView;
    public ProgressBar progressBar;
    /**
     * Set only when a download task succeeds; until then it is null.
     */
    File vidFile;
    TextView tvNameDownloaded, tvVidSize;
    /**
     * Size in megabytes, cut to two decimals, shown by updateVideoInfo; it stays 0 when no
     * positive "sizeVid" extra was passed.
     */
    float sizeV;
    /**
     * Static, so every instance of this activity shares it; the three download buttons hand it to
     * DownVidUrlTask as its only argument.
     */
    public static TiktokVideoDetail videoDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null) {
            videoUrl = getIntent().getStringExtra(VIDEO_URL_KEY);
            videoId = getIntent().getStringExtra(ID_URL_KEY);
            albumName = getIntent().getStringExtra(ALBUM_URL_KEY);
        }

        // The size is read only when it is positive, so a missing extra leaves sizeV at 0.
        if(getIntent() != null && getIntent().getLongExtra("sizeVid", 0) > 0) {
            long videoSize = getIntent().getLongExtra("sizeVid", 0);
            // Bytes become megabytes, scaled by 100 and truncated to an int; 3,000,000 bytes gives
            // 2.861... MB, then 286, and the next line makes 2.86.
            int size = (int) ((float) (videoSize / 1024.0 / 1024.0) * 100f);
            sizeV = (float) (size / 100.0);
        }

        setContentView(R.layout.activity_play_video);

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setControllerAutoShow(true);
        playerView.requestFocus();

        findViewById(R.id.btnPlay).setOnClickListener(this);

        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);
        findViewById(R.id.btnWaterMark).setOnClickListener(this);
        findViewById(R.id.btnNoWaterMark).setOnClickListener(this);
        findViewById(R.id.btnDownMusic).setOnClickListener(this);

        tvNameDownloaded = findViewById(R.id.tvNameVid);
        tvVidSize = findViewById(R.id.tvSizeVid);

        // onCreate runs before any task can assign vidFile, so on a new instance this takes the
        // else branch and shows the download panel.
        if (vidFile != null) {
            findViewById(R.id.lnDownload).setVisibility(View.GONE);
            findViewById(R.id.lnDownloadDone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lnDownload).setVisibility(View.VISIBLE);
            findViewById(R.id.lnDownloadDone).setVisibility(View.GONE);
        }

        // Downloading is offered only for a source starting with "http"; a local path hides the
        // whole download area.
        if (videoUrl.startsWith("http")) {
            findViewById(R.id.lnRootDownload).setVisibility(View.VISIBLE);
        } else findViewById(R.id.lnRootDownload).setVisibility(View.GONE);


        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // The same factory feeds every media source built in initializePlayer, identifying
        // requests with an ExoPlayer user agent.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
        // Starts as visible so the first toggle or delayed hide takes the hide branch.
        mVisible = true;
        playerView.setOnClickListener(view -> toggle());
        mAdView = findViewById(R.id.adView);
        mAdView.addView(loadintertialads.getInstance().banner(this));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    /**
     * Tracks whether the UI is currently shown; toggle, hide, show and onVisibilityChange keep it
     * in step.
     */
    boolean mVisible;
    public void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Only the action bar is hidden here; the player view's system UI flags are set in show and
     * left untouched.
     */
    public void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mVisible = false;
    }
    private void show() {

        // Lays the player out behind the status and navigation bars, so the video can fill the
        // screen.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        mVisible = true;
    }
    /**
     * Delayed hide
     */
    private final Handler mHideHandler = new Handler();
    final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Removing any pending hide before posting keeps at most one hide queued, so repeated calls
     * restart the delay rather than stacking hides.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a new player each time it is called, attaches it to the view and starts playback as
     * soon as the source is ready; releasePlayer must run first or the previous instance stays
     * alive.
     */
    public void initializePlayer() {
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getApplicationContext(), adaptiveTrackSelectionFactory);
        player = new ExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Any state other than buffering hides the spinner, so it is visible only while
                // data is loading.
                if (playbackState == Player.STATE_BUFFERING) {
                    showLoading();
                } else {
                    hideLoading();
                }
                // When playback ends the position goes back to 0 and playback pauses, so pressing
                // play restarts from the beginning.
                if (playbackState == Player.STATE_ENDED && player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }


        });
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        // An empty URL leaves the player attached but never prepared, so nothing plays.
        if (!Utils.isEmpty(videoUrl)) {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));

            player.prepare(mediaSource);
        }
    }

    /**
     * Nulling player lets onResume see that a fresh player is needed after a pause.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player is built in onStart; onResume then skips it because player is
        // already set.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At or below API 23, onResume is the only place that builds the player. On newer levels
        // this rebuilds after onPause released it when onStart did not run again, e.g. pause
        // followed by resume.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releasing on every pause frees the decoder; the position is not saved, so the next
        // initializePlayer starts from 0.
        releasePlayer();
    }


    @Override
    public void onVisibilityChange(int visibility) {
        // Keeps mVisible in step with the controller: a hidden controller hides the action bar,
        // any other visibility calls show.
        if (visibility == View.GONE) {
            hide();
        } else {
            show();
        }

    }

    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only after a successful download; with sizeV at 5.0 the size line reads "Size: 5.0
     * Mbs", and with no size extra it reads "Size: 0.0 Mbs".
     */
    public void updateVideoInfo() {

        findViewById(R.id.lnDownload).setVisibility(View.GONE);
        findViewById(R.id.lnDownloadDone).setVisibility(View.VISIBLE);
        tvNameDownloaded.setText(String.format("File name: %s", vidFile.getName()));
        tvVidSize.setText(String.format("Size: %s Mbs", sizeV));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNoWaterMark :
                // The three download buttons differ only in the flag, which picks the URL inside
                // doInBackground.
                new DownVidUrlTask(DialogDownload.DownVidUrlTask.FLAG_NO_WATERMARK, PlayVideoActivity.this).execute(videoDetail);
                break;

            case R.id.btnWaterMark :
                new DownVidUrlTask(DialogDownload.DownVidUrlTask.FLAG_WATERMARK, PlayVideoActivity.this).execute(videoDetail);
                break;

            case R.id.btnPlay:
                // Opens the list of downloaded videos and closes this screen.
                Intent intent = new Intent(PlayVideoActivity.this, DownloadedVideoActivity.class);

                startActivity(intent);
                finish();
                break;

            case R.id.btnShare :
                // Share and more dereference vidFile, which only a finished download sets.
                shareVideo(vidFile.getName(), vidFile.getAbsolutePath());
                break;

            case R.id.btnMore :
                showPopupVideoDownloaded(vidFile.getAbsolutePath());
                break;
            case R.id.btnDownMusic :
            {
                new DownVidUrlTask(DialogDownload.DownVidUrlTask.FLAG_MUSIC, PlayVideoActivity.this).execute(videoDetail);
                break;
            }
        }
    }

    /**
     * FLAG_NO_WATERMARK downloads the no-watermark URL, FLAG_WATERMARK the watermark URL, and any
     * other value the music URL. This is an inner class, so it reaches the activity's views and
     * vidFile directly.
     */
    public class DownVidUrlTask extends AsyncTask<TiktokVideoDetail, Void, File> {
        private int downloadFlag = 0;
        TiktokVideoDetail video;
        /**
         * The activity is held weakly for toasts and the content resolver, though the progress bar
         * and vidFile are still reached through the enclosing instance.
         */
        private WeakReference<Activity> activityReference;
        public DownVidUrlTask(int downloadFlag, Activity act) {
            this.downloadFlag = downloadFlag;
            activityReference = new WeakReference<>(act);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            Toast.makeText(activityReference.get(), R.string.download_start, Toast.LENGTH_SHORT).show();
        }

        @Override
        public File doInBackground(TiktokVideoDetail... tiktokVideoDetails) {
            // Only the first detail passed to execute is used.
            video = tiktokVideoDetails[0];
            String downloadUrl = downloadFlag == DialogDownload.DownVidUrlTask.FLAG_NO_WATERMARK ? video.getNo_watermark()
                    :downloadFlag == DialogDownload.DownVidUrlTask.FLAG_WATERMARK ? video.getWatermark()
                    : video.music.getUrl();
            File destFile = null;

            try {
                Response response;
                try {
                    StringBuilder filename = new StringBuilder();
                    // The name is "-", then the current time in milliseconds, then the extension.
                    // A time of 1700000012345 gives "-1700000012345" followed by the extension, so
                    // a later download never takes an earlier one's name.
                    filename.append("-")
                            .append(String.valueOf(new Date().getTime()))
                            .append(Utils.getFileExtension(downloadUrl));
                    // The target folder is a named subfolder of the public Downloads directory.
                    StringBuilder sdCard = new StringBuilder(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath() + File.separator + "TikTok Downloader");

                    File tmpFolder = new File(sdCard.toString());
                    // The separator is appended only when the folder already exists; new
                    // File(parent, child) joins the parts either way, so the path ends up the
                    // same.
                    if (!tmpFolder.exists()) {
                        tmpFolder.mkdirs();
                    } else sdCard.append(File.separator);

                    File folder = new File(sdCard.toString());
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    destFile = new File(sdCard.toString(), filename.toString());

                    // The request sends a fixed browser-like user agent and keep-alive headers
                    // alongside the URL.
                    Request request = new Request.Builder().url(downloadUrl)
                            .header("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0; Nexus 6P Build/OPP3.170518.006) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Mobile Safari/537.36")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("Connection", "keep-alive")
                            .build();

                    // The call runs synchronously, which is allowed here because doInBackground is
                    // off the main thread.
                    response = TikTokApp.getHttpClient().newCall(request).execute();
                    // An error status has no media to save.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Download failed: HTTP " + response.code());
                    }
                } catch (Exception e) {
                    // A failed request reports no file
                    e.printStackTrace();
                    // A null result makes onPostExecute show the failure toast.
                    return null;
                }
                // The response and the sink are closed on every path, and a failed write leaves no
                // partial file.
                try (response; BufferedSink sink = Okio.buffer(Okio.sink(destFile))) {

                    // Streams the whole body to the file through the buffered sink rather than
                    // loading it into memory first.
                    sink.writeAll(response.body().source());
                    sink.close();

                    // Records the saved file's path and name on the downloaded detail. This runs
                    // only after the body has been fully written and the sink closed.
                    video.path = destFile.getAbsolutePath();
                    video.nameDownloaded = destFile.getName();

                    if (response != null) {
                        response.close();
                    }
                    return destFile;
                } catch (Exception e) {
                    // A failed write reports no file
                    destFile.delete();
                    return null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return destFile;
            }
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            progressBar.setVisibility(View.GONE);
            if (file != null) {
                vidFile = file;
                updateVideoInfo();
                // The counter under this key is increased for every successful download, whatever
                // flag was used.
                AppPreferences.increaseOpenApps("download.no.wm");
                // A media store entry is written only when the author nickname or the video name
                // is non-empty.
                if (!TextUtils.isEmpty(video.getAuthor().getNickname()) || !TextUtils.isEmpty(video.getName())) {
                    ContentResolver contentResolver = activityReference.get().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    // The table is picked by the path: ".mp4" goes to video, ".mp3" to audio, and
                    // any other extension gets no entry.
                    if (file.getAbsolutePath().contains(".mp4")) {
                        contentValues.put(MediaStore.Video.Media.TITLE, video.getName());
                        contentValues.put(MediaStore.Video.Media.DESCRIPTION, video.getAuthor().getNickname());
                        contentValues.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else if (file.getAbsolutePath().contains(".mp3")) {
                        contentValues.put(MediaStore.Audio.Media.TITLE, video.getName());
                        contentValues.put("description", video.getAuthor().getNickname());
                        contentValues.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                }
                // From API 19 the file is handed to the media scanner; older levels get a
                // media-mounted broadcast for the file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(Utils.applicationContext,
                            new String[]{file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                } else {
                    Utils.applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
                }
            } else {
                Toast.makeText(activityReference.get(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showPopupVideoDownloaded(String pathDownloaded) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);
        builder.setTitle(R.string.more);

        // The item order decides the branch below: index 0 is repost, indexes 1 and 2 both use the
        // second app family.
        String[] items = new String[] {getString(R.string.repost), getString(R.string.set_fb_profile), getString(R.string.post_stories_fb)};

        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                if(appInstalledOrNot(PlayVideoActivity.this, "com.instagram.android")) {
                    repostVideo("com.instagram.android", pathDownloaded);
                } else {
                    Toast.makeText(PlayVideoActivity.this, "We only support who already install Instagram app.", Toast.LENGTH_SHORT).show();
                }
            } else if(which == 1 || which == 2) {
                // The first package is preferred; the fallback package is tried next, and an empty
                // string means neither is installed.
                String pkg = appInstalledOrNot(PlayVideoActivity.this, "com.facebook.katana")
                ? "com.facebook.katana"
                : appInstalledOrNot(PlayVideoActivity.this, "com.facebook.lite")
                ? "com.facebook.lite" : "";
                if(!pkg.isEmpty())
                    repostVideo(pkg, pathDownloaded);
                else Toast.makeText(PlayVideoActivity.this, "We only support who already install Facebook app.", Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException means it is absent and
     * gives false.
     */
    public boolean appInstalledOrNot(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return false;
    }

    public void repostVideo(String pkg, String path) {
        // Create the URI from the media
        File media = new File(path);
        // The file is exposed as a content URI through the FileProvider whose authority comes from
        // a string resource, so the target app can read it.
        Uri uri = FileProvider.getUriForFile(PlayVideoActivity.this,
                getString(R.string.file_provider_authority), media);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage(pkg);

        // The story action is picked by package prefix, and the intent targets the same package as
        // the plain share.
        Intent addToStory = new Intent(pkg.startsWith("com.instagram")
                ? "com.instagram.share.ADD_TO_STORY"
                : "com.facebook.share.ADD_TO_STORY");
        addToStory.setDataAndType(uri, "video/*");
        addToStory.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        addToStory.setPackage(pkg);
        // Read access is granted to the package directly as well as through the story intent flag,
        // so both the chooser and the story path can open the URI.
        PlayVideoActivity.this.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(share, getString(R.string.share));
        // The story intent is added as an extra option at the top of the chooser, next to the
        // plain send.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {addToStory});
        startActivity(chooserIntent);
    }

    public void shareVideo(String title, String path) {
        // Scanning first yields a media store URI for the file; the chooser opens only from the
        // scan callback, once that URI exists.
        MediaScannerConnection.scanFile(
                this,
                new String[] { path },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // Subject and title both carry the scanned path.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, path);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Opens the chooser in its own document task.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }
                }
        );
    }


    public void initInterstitialAd() {

    }

}
