/*
 * Looks up a short-video link, shows its details in a full-screen dialog, downloads the chosen
 * media into the public Downloads folder, and then offers playback, sharing, reposting and
 * live-wallpaper actions for the saved file. newInstance stores the link in the arguments, and
 * onCreate reads it back. onViewCreated binds the views and starts GetInfoVidUrlTask, whose result
 * goes into the videoDetail field and is drawn by updateVideoInfo. The download buttons start
 * DownVidUrlTask with a flag that picks the no-watermark, watermark or music URL. On success the
 * task writes the file path and name back into videoDetail, and updateVideoInfo then swaps the
 * download pane for the done pane, whose buttons work on that saved path.
 */
package com.calvivia.videodownloader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import archigenie.tiktok.video_downlaod.R;

import com.squareup.picasso.Picasso;
import com.calvivia.videodownloader.ListVideoActivity;
import com.calvivia.videodownloader.PlayVideoActivity;
import com.calvivia.videodownloader.TikTokApp;
import com.calvivia.videodownloader.service.VideoLiveWallpaper;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;
import com.calvivia.videodownloader.view.CircleTransform;
import com.calvivia.videodownloader.view.RoundedTransformation;

import downloader.api_archigenie_download.TiktokDownloader;
import downloader.api_archigenie_download.models.TiktokVideo;
import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link DialogDownload#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialogDownload extends DialogFragment implements View.OnClickListener {

    TextView vidName;
    TextView vidCreator;
    TextView vidUnique;
    TextView vidMusic;
    TextView tvProgressBar,tvNameDownloaded,tvVidSize;
    ImageView ivThumb;
    ImageView ivAvatar;
    View  lnVideoInfo,progressBar;
    /**
     * Link read from the arguments in onCreate and handed to GetInfoVidUrlTask in onViewCreated.
     */
    String vidUrl;
    /**
     * Null until GetInfoVidUrlTask succeeds, and shared by both tasks and the click handlers. Its
     * path and nameDownloaded fields stay empty until a download finishes, and updateVideoInfo
     * checks path to choose between the download pane and the done pane.
     */
    public TiktokVideoDetail videoDetail;

    public DialogDownload() {
        // Required empty public constructor
    }

    /**
     * The link goes into the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment and onCreate can read it back under the same "vidUrl" key.
     */
    public static DialogDownload newInstance(String vidUrl) {
        Bundle args = new Bundle();
        args.putString("vidUrl",vidUrl);
        DialogDownload fragment = new DialogDownload();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; vidUrl then
        // stays null and the info task is started with a null link.
        if (getArguments() != null) {
            vidUrl = getArguments().getString("vidUrl");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before setContentView, or the platform throws. The transparent
        // background lets the layout's own shape show, and the window is stretched to the full
        // device width and height.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progress_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(Utils.getDeviceWidth(), Utils.getDeviceHeight());
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        View rootView = inflater.inflate(R.layout.progress_dialog, container, false);

        // A tap on the root container closes the dialog.
        rootView.findViewById(R.id.container).setOnClickListener(v -> {
            dismiss();
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before any listener or task runs, because updateVideoInfo and
        // GetInfoVidUrlTask.onPreExecute use progressBar, tvProgressBar and lnVideoInfo right
        // away.
        vidName = view.findViewById(R.id.tvName);
        vidCreator = view.findViewById(R.id.tvCreator);
        vidUnique = view.findViewById(R.id.tvUniqueId);
        vidMusic = view.findViewById(R.id.tvMusic);
        ivThumb = view.findViewById(R.id.ivThumb);
        ivAvatar = view.findViewById(R.id.ivAvatar);
        lnVideoInfo = view.findViewById(R.id.lnVideoInfo);
        progressBar = view.findViewById(R.id.progressBar);
        tvProgressBar = view.findViewById(R.id.tvProgressBar);
        tvNameDownloaded = view.findViewById(R.id.tvNameVid);
        tvVidSize = view.findViewById(R.id.tvSizeVid);

        view.findViewById(R.id.btnPlay).setOnClickListener(this);
        view.findViewById(R.id.btnShare).setOnClickListener(this);
        view.findViewById(R.id.btnMore).setOnClickListener(this);
        view.findViewById(R.id.btnChangeBg).setOnClickListener(this);
        view.findViewById(R.id.btnWaterMark).setOnClickListener(this);
        view.findViewById(R.id.btnNoWaterMark).setOnClickListener(this);
        view.findViewById(R.id.btnDownMusic).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        initInterstitialAd();
        // With videoDetail still null, this first call only hides lnVideoInfo; the details appear
        // once the info task stores its result.
        updateVideoInfo();
        // execute runs onPreExecute at once on this thread, then does the lookup in the
        // background; the activity is passed so the task can reach resources and show toasts.
        new GetInfoVidUrlTask(getActivity()).execute(vidUrl);
    }

    @Override
    public void onClick(View view) {
        // Each of the three download buttons passes the current videoDetail to a new
        // DownVidUrlTask with the flag that picks its URL, while play, share, more and wallpaper
        // use videoDetail.path, the file written by a finished download.
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnNoWaterMark:
                new DownVidUrlTask(DownVidUrlTask.FLAG_NO_WATERMARK,getActivity()).execute(videoDetail);
                break;
            case R.id.btnWaterMark:
                new DownVidUrlTask(DownVidUrlTask.FLAG_WATERMARK,getActivity()).execute(videoDetail);
                break;
            case R.id.btnDownMusic:
                new DownVidUrlTask(DownVidUrlTask.FLAG_MUSIC,getActivity()).execute(videoDetail);
                break;
            case R.id.btnPlay:
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                intent.putExtra("video_url_key", videoDetail.path);
                startActivityForResult(intent, 12443);
                break;
            case R.id.btnShare:
                shareVideo(videoDetail.getAuthor().getNickname(),videoDetail.path);
                break;
            case R.id.btnMore:
                showPopupVideoDownloaded(videoDetail.path);
                break;
            case R.id.btnChangeBg:
                // The file at TikTokApp.LIVE_WALLPAPER is deleted and replaced with a copy of the
                // download; a failed copy is swallowed, and the wallpaper service is still started
                // with whatever file is there.
                File liveWallpaperFile = new File(TikTokApp.LIVE_WALLPAPER);
                if (liveWallpaperFile.exists()) {
                    liveWallpaperFile.delete();
                }
                try {
                    Utils.copyFile(new File(videoDetail.path), liveWallpaperFile);
                } catch (Exception ignore) {
                }

                VideoLiveWallpaper.setToWallPaper(getActivity());

                break;
        }
    }

    /**
     * Draws videoDetail into the views and is called again after every lookup and every download,
     * so it both fills text and images and registers the click listeners again; with a null detail
     * it only hides the info block. It calls getView(), so it must run while the fragment's view
     * exists.
     */
    public void updateVideoInfo() {

        if (videoDetail != null) {
            lnVideoInfo.setVisibility(View.VISIBLE);
            vidName.setText(videoDetail.getName());
            // Music and author are optional parts of the detail; each is checked before use, and
            // its views keep their old content when it is missing.
            if (videoDetail.getMusic() != null) {
                vidMusic.setText(videoDetail.getMusic().getTitle());
            }

            if (videoDetail.getAuthor() != null) {
                vidCreator.setText(String.format("%s", videoDetail.getAuthor().getNickname()));
                vidUnique.setText(
                    String.format(
                        getString(R.string.see_more_vid_user),
                        videoDetail.getAuthor().getUnique_id()
                    )
                );

                if (!TextUtils.isEmpty(videoDetail.getAuthor().getThumb())) {

                    // The avatar loads asynchronously, resized and cropped to a 42dp circle, with
                    // the default user image shown while loading and on error.
                    Picasso.get().load(videoDetail.getAuthor().getThumb()).transform(new CircleTransform()).resize(Utils.dp(42), Utils.dp(42)).centerCrop().placeholder(R.drawable.ic_user_default).error(R.drawable.ic_user_default).into(ivAvatar);
                } else {
                    ivAvatar.setImageResource(R.drawable.ic_user_default);
                }
            }

            if (!TextUtils.isEmpty(videoDetail.getThumb())) {
                Picasso.get().load(videoDetail.getThumb()).transform(new RoundedTransformation()).resize(Utils.dp(120), Utils.dp(120)).centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(ivThumb);
            } else {
                ivThumb.setImageResource(R.drawable.nophotos);
            }

            // The music button is enabled only when a music URL exists, because DownVidUrlTask
            // with FLAG_MUSIC reads video.music.getUrl() with no check of its own.
            if (videoDetail.getMusic() != null && !TextUtils.isEmpty(videoDetail.getMusic().getUrl())) {
                getView().findViewById(R.id.btnDownMusic).setEnabled(true);
                ((TextView)getView().findViewById(R.id.btnDownMusic)).setText(R.string.music_mp3);
            } else {
                getView().findViewById(R.id.btnDownMusic).setEnabled(false);
                ((TextView)getView().findViewById(R.id.btnDownMusic)).setText(R.string.not_found);
            }

            // A non-empty path means a download finished: the download pane is replaced by the
            // done pane with the saved name and size, e.g. "Size: 5.24 Mbs" for a detail whose
            // size was computed as 5.24.
            if (!TextUtils.isEmpty(videoDetail.path)) {
                getView().findViewById(R.id.lnDownload).setVisibility(View.GONE);
                getView().findViewById(R.id.lnDownloadDone).setVisibility(View.VISIBLE);
                tvNameDownloaded.setText(String.format("File name: %s", videoDetail.nameDownloaded));
                tvVidSize.setText(String.format("Size: %s Mbs", videoDetail.size));
                if (videoDetail.path.contains(".mp4")) {
                    getView().findViewById(R.id.btnChangeBg).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.btnChangeBg).setVisibility(View.GONE);
                }
            } else {
                getView().findViewById(R.id.lnDownload).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lnDownloadDone).setVisibility(View.GONE);
            }


            // Opens the author's video list by nickname and suid; isOpeningVideosUser set to true
            // marks it as a user list rather than a music list.
            getView().findViewById(R.id.lnAuthor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ListVideoActivity.class);
                    intent.putExtra("username", videoDetail.getAuthor().getNickname());
                    intent.putExtra("userId", videoDetail.getAuthor().suid);
                    intent.putExtra("isOpeningVideosUser", true);
                    startActivity(intent);
                }
            });

            ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole detail is handed over through a static field of PlayVideoActivity,
                    // and the player gets the no-watermark URL rather than the local file.
                    PlayVideoActivity.videoDetail = videoDetail;
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("video_url_key", videoDetail.getNo_watermark());
                    intent.putExtra("videoId", videoDetail.getTiktok_id());
                    intent.putExtra("album_url_key", videoDetail.getName());
                    intent.putExtra("sizeVid", videoDetail.getVid_size());
                    startActivityForResult(intent, 3344);

                }
            });

            vidMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A detail without music has no music's videos to open.
                    if (videoDetail.getMusic() == null) {
                        return;
                    }
                    // Reuses ListVideoActivity for a music's videos: the title goes under
                    // "username", the music id under "userId", and the false flag marks it as not
                    // a user list.
                    Intent intent = new Intent(getActivity(), ListVideoActivity.class);
                    intent.putExtra("username", videoDetail.getMusic().getTitle());
                    intent.putExtra("userId", videoDetail.getMusic().getId());
                    intent.putExtra("isOpeningVideosUser", false);
                    startActivity(intent);
                }
            });
        } else {
            lnVideoInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Lists repost targets for the saved file; which package receives it depends on which apps are
     * installed.
     */
    public void showPopupVideoDownloaded(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.more);

        String[] functions = {getString(R.string.repost), getString(R.string.set_fb_profile), getString(R.string.post_stories_fb)};


        builder.setItems(functions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String packageName;
                // Choice 0 goes only to the first package checked. Choices 1 and 2 share one
                // branch that prefers the full app package over its lite package, and both
                // branches end in repostVideo with the same path.
                switch (i) {
                    case 0:
                        if (appInstalledOrNot(getActivity(), "com.instagram.android")) {
                            repostVideo("com.instagram.android", path);
                        } else {
                            Toast.makeText(getActivity(), "We only support who already install Instagram app.", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 1:
                    case 2:
                        if (appInstalledOrNot(getActivity(), "com.facebook.katana") || appInstalledOrNot(getActivity(), "com.facebook.lite")) {

                            if (appInstalledOrNot(getActivity(), "com.facebook.katana")) {
                                packageName = "com.facebook.katana";
                            } else {
                                packageName = "com.facebook.lite";
                            }

                            repostVideo(packageName, path);
                        } else {
                            Toast.makeText(getActivity(), "We only support who already install Facebook app.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        if (path.contains(".mp3")) {
                            Toast.makeText(getActivity(), "Don't support set audio as live wallpaper.", Toast.LENGTH_SHORT).show();
                        } else {
                            File liveWallpaperFile = new File(TikTokApp.LIVE_WALLPAPER);
                            if (liveWallpaperFile.exists()) {
                                liveWallpaperFile.delete();
                            }
                            try {
                                Utils.copyFile(new File(path), liveWallpaperFile);
                            } catch (IOException ignore) {
                            }

                            VideoLiveWallpaper.setToWallPaper(getActivity());
                        }
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * NameNotFoundException from PackageManager is how "not installed" is detected.
     */
    public boolean appInstalledOrNot(Context context, String packageName) {
        // GET_ACTIVITIES only adds activity data to the returned info, which is thrown away; only
        // whether the lookup succeeds matters.
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shares the file to one target package and offers both a plain send and a story action in one
     * chooser.
     */
    public void repostVideo(String appName, String videoPath) {

        File file = new File(videoPath);

        // A content URI from FileProvider is used instead of a file path; the authority comes from
        // the string resource and must match a provider the app declares, or getUriForFile throws.
        Uri videoURI = FileProvider.getUriForFile(
                getActivity(),
                getString(R.string.file_provider_authority),
                file
        );

        Intent shareVideoIntent = new Intent(Intent.ACTION_SEND);
        shareVideoIntent.setType("video/*");
        shareVideoIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareVideoIntent.setPackage(appName);

        String postStoriesAction;
        // The story action is picked by package prefix, so any package that does not start with
        // com.instagram gets the other action string.
        if (appName.startsWith("com.instagram")) {
            postStoriesAction = "com.instagram.share.ADD_TO_STORY";
        } else {
            postStoriesAction = "com.facebook.share.ADD_TO_STORY";
        }

        Intent shareVideoStoriesIntent = new Intent(postStoriesAction);
        shareVideoStoriesIntent.setDataAndType(videoURI, "video/*");
        shareVideoStoriesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareVideoStoriesIntent.setPackage(appName);


        // Read access is granted straight to the target package, so it can open the URI whichever
        // of the two intents it receives; the plain send intent carries no grant flag of its own.
        getActivity().grantUriPermission(
                appName //service package name
                , videoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The plain send intent is the chooser's main intent, and the story intent is added as an
        // extra first option through EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(shareVideoIntent, getString(R.string.share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{shareVideoStoriesIntent});

        startActivity(chooserIntent);
    }

    public void shareVideo(String title, String path) {

        // The file is first scanned into the media store, and the content URI that the scanner
        // returns in its callback is shared rather than the raw path; the chooser opens only after
        // the scan completes.
        MediaScannerConnection.scanFile(
                getActivity(),
                new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("video/*");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        sharingIntent.putExtra(Intent.EXTRA_TITLE, title);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                    }
                }
        );
    }

    public void initInterstitialAd() {

    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The base gets a trailing
     * separator, so a sibling such as ".../TikTok Downloader2/x" does not pass as inside
     * ".../TikTok Downloader", and the base directory itself counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Fetches the full detail for the link in the background, then decides on the main thread
     * whether to show it, open a user's list or close the dialog. It holds the activity weakly,
     * but its callbacks touch the fragment's views directly.
     */
    public class GetInfoVidUrlTask extends AsyncTask<String, Void, TiktokVideoDetail> {
        private WeakReference<Activity> activityReference;
        private String country;

        public GetInfoVidUrlTask(Activity context) {
            super();
            activityReference = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            tvProgressBar.setText(R.string.loading);
            // The country code is read here on the main thread and kept for doInBackground, which
            // sends it with the details request.
            country = activityReference.get().getResources().getConfiguration().locale.getCountry();
            updateVideoInfo();
        }

        @Override
        public TiktokVideoDetail doInBackground(String... tiktokUrls) {
            try {
                TiktokDownloader instance = TikTokApp.getDownloader();
                // A first lookup resolves the link to a basic video. Its id, when found, and the
                // original link make up the JSON object for the second, signed request.
                TiktokVideo tiktokVideo = instance.tiktokVidDetailFromLink(tiktokUrls[0], false);

                JSONObject jsonObject = new JSONObject();

                if (tiktokVideo != null) {
                    jsonObject.put("vid_id", tiktokVideo.getTiktokId());
                }
                jsonObject.put("vid_url", tiktokUrls[0]);

                // The JSON text is passed through Utils.unescapeFacebook and signed with
                // Utils.kCCHmacAlgSHA1 keyed on AppPreferences.getTimeValue(); the signature is
                // sent together with the country and the same JSON object.
                TiktokVideoDetail videoDetail = instance.tiktokVidDetails(
                        country,
                        (Utils.kCCHmacAlgSHA1(Utils.unescapeFacebook(jsonObject.toString()), AppPreferences.getTimeValue())),//security param
                        jsonObject
                );

                if (videoDetail != null) {

                    if (tiktokVideo != null) {
                        // The basic video's text becomes the display name shown by
                        // updateVideoInfo.
                        videoDetail.setName(tiktokVideo.getText());
                    }

                    // Size in megabytes, truncated to two decimals
                    double vidSize = videoDetail.getVid_size();
                    // Example: 5,500,000 bytes / 1,048,576 = 5.2452 MB, times 100 = 524.52, the
                    // int cast gives 524, and dividing by 100 gives 5.24.
                    int sizeHundredths = (int) ((float) (vidSize / 1024.0 / 1024.0) * 100.0f);
                    videoDetail.size = (float) (sizeHundredths / 100.0);

                    return videoDetail;
                }

            } catch (InterruptedException | JSONException e) {
                // Only these two exceptions are caught, and either one ends in a null result,
                // which onPostExecute reports as a missing video.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(TiktokVideoDetail result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // At most one of three outcomes applies. No result closes the dialog with a toast. A
            // no-watermark URL means a single video to show. A message plus a user id means the
            // link named a user, whose list is opened. A result that matches none of these only
            // hides the progress bar.
            if (result == null) {
                //video doesn't exist notice and close dialog
                dismiss();
                Toast.makeText(activityReference.get(), "The video doesn't exist.", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(result.getNo_watermark())) {
                videoDetail = result;
                updateVideoInfo();
            } else if(!TextUtils.isEmpty(result.getMessage()) && !TextUtils.isEmpty(result.getUser_id())){
                //Open the list of the user's videos
                Intent intent = new Intent(activityReference.get(), ListVideoActivity.class);
                intent.putExtra("username", activityReference.get().getString(R.string.all_video));
                intent.putExtra("userId", result.getUser_id());
                intent.putExtra("isOpeningVideosUser", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Downloads one URL of a detail into Downloads/TikTok Downloader/<folder>/. On success it
     * records the file in the shared videoDetail and in the media store.
     */
    public class DownVidUrlTask extends AsyncTask<TiktokVideoDetail, Void, File> {

        //Which URL of the video detail to download
        public static final int FLAG_NO_WATERMARK = 0;
        public static final int FLAG_WATERMARK = 1;
        public static final int FLAG_MUSIC = 2;

        TiktokVideoDetail video;
        /**
         * One of the FLAG_ constants, set by the click handler that created the task.
         */
        private int downloadFlag = 0;
        private WeakReference<Activity> activityReference;

        public DownVidUrlTask(int downloadFlag,Activity context) {
            this.downloadFlag = downloadFlag;
            activityReference = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            tvProgressBar.setText(R.string.download_inprogress);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public File doInBackground(TiktokVideoDetail... videos) {
            // Only the first argument is used; it is kept in a field so onPostExecute can read the
            // author and name.
            video = videos[0];

            String url = "";

            // downloadFlag selects which URL of the detail to fetch. Any value other than the
            // watermark flags falls through to the music URL.
            switch (downloadFlag) {
                case FLAG_NO_WATERMARK:
                    url = video.getNo_watermark();
                    break;
                case FLAG_WATERMARK:
                    url = video.getWatermark();
                    break;
                case FLAG_MUSIC:
                default:
                    url = video.music.getUrl();
                    break;
            }

            // The author's unique id becomes the file-name prefix and the nickname becomes the
            // sub-folder name; either one made only of digits is replaced by "Trending".
            String filePrefix = (TextUtils.isDigitsOnly(video.getAuthor().getUnique_id()) == false) ?
                    video.getAuthor().getUnique_id()
                    :
                    "Trending";

            String folderName = (TextUtils.isDigitsOnly(video.getAuthor().getNickname()) == false) ?
                    video.getAuthor().getNickname()
                    :
                    "Trending";
            Response response = null;
            // The whole epoch milliseconds, e.g. 1700000001234, so a later download never takes an
            // earlier one's name.
            String timestamp = String.valueOf(new Date().getTime());

            try {
                // A bare file name, e.g. "someuser-1700000001234" followed by whatever
                // Utils.getFileExtension returns for the URL; it becomes a real path only when
                // joined to filePath below.
                File file = new File(filePrefix + "-" + timestamp + Utils.getFileExtension(url));

                // mkdirs creates the base folder and any missing parents; its result is not
                // checked, so a failure shows up later as a write error.
                File outputDirectory = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


                // Here we define our base folder
                String outputPath = outputDirectory.getAbsolutePath() + File.separator + "TikTok Downloader";

                File outputDirectoryFile = new File(outputPath);

                if (!outputDirectoryFile.exists()) {

                    outputDirectoryFile.mkdirs();
                }

                String filePath;

                if (!TextUtils.isEmpty(folderName)) {
                    filePath = outputPath + File.separator + folderName;
                } else {
                    filePath = outputPath + File.separator + "Trending";
                }

                File subDirectoryFile = new File(filePath);

                // A nickname containing ".." or separators could resolve outside the base folder.
                // Such a name is rejected with an IOException before the sub-folder is created,
                // and the outer catch turns that into a null result.
                if (!isInsideDirectory(outputDirectoryFile, subDirectoryFile)) {
                    throw new IOException("Invalid folder name: " + folderName);
                }

                if (!subDirectoryFile.exists()) {

                    subDirectoryFile.mkdirs();
                }

                File outputFile = new File(filePath, file.toString());

                // The same check on the final path covers a unique id or extension that would move
                // the file out of the base folder.
                if (!isInsideDirectory(outputDirectoryFile, outputFile)) {
                    throw new IOException("Invalid file name: " + file);
                }

                String USER_AGENT = "Mozilla/5.0 (Linux; Android 8.0.0; Nexus 6P Build/OPP3.170518.006) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Mobile Safari/537.36";

                // The request sends a fixed mobile browser User-Agent with form and keep-alive
                // headers. The shared client from TikTokApp runs it synchronously, which is
                // allowed here because doInBackground runs off the main thread.
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", USER_AGENT)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Connection", "keep-alive")
                        .build();

                Call call = TikTokApp.getHttpClient().newCall(request);

                response = call.execute();
                // An error status has no media to save.
                if (!response.isSuccessful()) {
                    throw new IOException("Download failed: HTTP " + response.code());
                }

                // Drains the whole response body into the output file. close() flushes the buffer;
                // a failed write closes it too and leaves no partial file.
                try (BufferedSink buffer = Okio.buffer(Okio.sink(outputFile))) {
                    buffer.writeAll(response.body().source());
                } catch (IOException e) {
                    outputFile.delete();
                    throw e;
                }

                // Path and name are written to the fragment's videoDetail, not the task's video,
                // and only after the whole body is saved; updateVideoInfo reads them to show the
                // done pane. These are normally the same object, because onClick passes in
                // videoDetail.
                videoDetail.path = outputFile.getAbsolutePath();
                videoDetail.nameDownloaded = outputFile.getName();
                return outputFile;
            } catch (Exception e) {
                // Any failure, including the folder checks, HTTP errors and write errors, is only
                // logged and leads to the null return below.
                e.printStackTrace();
            } finally {
                // The response is closed, which releases its connection, whether the body was
                // read, rejected or never reached; a failure while closing is ignored.
                try {
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception ignore) {
                    // nothing to do
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(File result) {
            super.onPostExecute(result);

                // The progress bar is hidden on both success and failure.
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    updateVideoInfo();

                    if (downloadFlag == FLAG_NO_WATERMARK) {
                        // Only no-watermark downloads increase the "download.no.wm" count in
                        // AppPreferences.
                        AppPreferences.increaseOpenApps("download.no.wm");
                    }

                    // A media store row is added when at least a nickname or a name exists. The
                    // type is chosen by whether the path contains ".mp4" or ".mp3", and any other
                    // path gets no row.
                    if (!TextUtils.isEmpty(video.getAuthor().getNickname()) || !TextUtils.isEmpty(video.getName())) {
                        ContentResolver contentResolver = activityReference.get().getContentResolver();
                        ContentValues contentValues = new ContentValues();

                        if (result.getAbsolutePath().contains(".mp4")) {
                            contentValues.put(MediaStore.Video.Media.TITLE, video.getName());
                            contentValues.put(MediaStore.Video.Media.DESCRIPTION, video.getAuthor().getNickname());
                            contentValues.put(MediaStore.Video.Media.DATA, result.getAbsolutePath());
                            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else if (result.getAbsolutePath().contains(".mp3")) {
                            contentValues.put(MediaStore.Audio.Media.TITLE, video.getName());
                            contentValues.put("description", video.getAuthor().getNickname());
                            contentValues.put(MediaStore.Audio.Media.DATA, result.getAbsolutePath());
                            contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }

                    }

                    // On KitKat and later the file also goes to the media scanner with an empty
                    // callback; older versions broadcast ACTION_MEDIA_MOUNTED for the file URI
                    // instead. Both use Utils.applicationContext rather than the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MediaScannerConnection.scanFile(
                                Utils.applicationContext,
                                new String[]{
                                        result.getAbsolutePath()
                                },
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    } else {
                        Utils.applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + result.getAbsolutePath())));
                    }

            } else {
                    // A null result from any failure in doInBackground ends here in one generic
                    // toast.
                    Toast.makeText(activityReference.get(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
