/*
 * Application start-up fills the static display fields of Utils from the resource display metrics
 * and records a live-wallpaper file path under the app's private files. It then starts or stops
 * the clipboard service through Utils.installServices. It also keeps process-wide singletons: a
 * lazily built TiktokDownloader and the shared OkHttpClient handed out by FacebookPhotoDownloader.
 */
package com.calvivia.videodownloader;

import android.app.Application;
import android.util.DisplayMetrics;

import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;

import java.io.File;

import downloader.api_archigenie_download.FacebookPhotoDownloader;
import downloader.api_archigenie_download.TiktokDownloader;
import okhttp3.OkHttpClient;

public class TikTokApp extends Application {
    public static boolean isUIUp = false;
    public static String LIVE_WALLPAPER;
    public static boolean LIVE_WALLPAPER_CHANGED = false;
    private static TiktokDownloader tiktokDownloader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: Utils.isTablet and Utils.deletePhotos read this static context, so calling
        // them before onCreate throws a NullPointerException.
        Utils.applicationContext = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Utils.density = metrics.density;
        Utils.displaySize.set(metrics.widthPixels, metrics.heightPixels);
        // Only the path is built here; no file is created.
        LIVE_WALLPAPER = new File(getFilesDir(), "live_wallpaper.mp4").getAbsolutePath();
        Utils.installServices(this);
    }

    /**
     * One downloader for the app, built on first use with the stored signature header name.
     */
    public static synchronized TiktokDownloader getDownloader() throws InterruptedException {
        // Synchronized, so two threads calling at once still share one instance.
        if (tiktokDownloader == null) {
            tiktokDownloader = new TiktokDownloader(false, AppPreferences.getTimeKey(),
                    downloader.api_archigenie_download.Utils.NEW_CHROME_WEBVIEW);
        }
        return tiktokDownloader;
    }

    public static OkHttpClient getHttpClient() {
        return FacebookPhotoDownloader.getHttpClient(null);
    }
}
