/*
 * A static toolbox shared across the app: density scaling, posting work to the main thread and
 * running AsyncTasks in parallel. It also copies files and deletes them recursively along with
 * their media-store rows. The rest covers status-bar and system-dimension helpers, clipboard and
 * network checks, CSS injection into web pages and an HMAC-SHA1 digest. A few calls pass through
 * to the downloader library's Utils of the same name. Members that read applicationContext work
 * only after TikTokApp.onCreate has run.
 */
package com.calvivia.videodownloader.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvivia.videodownloader.service.ClipboardWatcherService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide helpers. TikTokApp sets applicationContext, density and displaySize at start.
 */
public class Utils {
    public static Context applicationContext;
    /**
     * Defaults to 1, so dp works, unscaled, before the real density is set.
     */
    public static float density = 1;
    public static Point displaySize = new Point();
    /**
     * Bound to the main looper at class load, so a post from any thread runs the task on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static int dp(float value) {
        // Rounds up, so a small positive value never shrinks to zero pixels: with density 2.625,
        // dp(1) is ceil(2.625) = 3. Negative values also round up, toward zero, so dp(-1) is -2.
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // A delay of 0 still queues the task behind work already posted; it never runs inline,
        // even when called on the main thread.
        uiHandler.postDelayed(runnable, delay);
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        // Removes only tasks still waiting; one already running is not stopped.
        uiHandler.removeCallbacks(runnable);
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        // Uses the shared thread pool, so tasks started here run in parallel instead of one after
        // another as plain execute would run them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean isEmpty(String str) {
        return downloader.api_archigenie_download.Utils.isEmpty(str);
    }

    public static String unescapeFacebook(String original) {
        return downloader.api_archigenie_download.Utils.unescapeFacebook(original);
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KB chunks, and try-with-resources closes both streams even when a read
            // or write throws. An existing dst is overwritten.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Deletes each file, or each folder with everything under it, and its media-store rows.
     */
    public static void deletePhotos(ArrayList<String> paths) {
        ContentResolver resolver = applicationContext.getContentResolver();
        Uri[] uris = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        for (String path : paths) {
            File file = new File(path);
            // Taken before the delete: once the folder is gone isDirectory is false, and the
            // single-file query would be chosen instead.
            boolean isFolder = file.isDirectory();
            deleteRecursive(file);
            // In LIKE, '%' and '_' are wildcards: they are escaped so only this folder matches.
            String folderPattern = file.getPath().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%";
            for (Uri uri : uris) {
                // Each path is deleted from the images, videos and audio tables because which one
                // holds it is not known, and a table with no match deletes nothing. For a folder
                // the trailing /% matches everything below it.
                resolver.delete(uri, isFolder ? "_data LIKE ? ESCAPE '\\'" : "_data = ?",
                        new String[]{isFolder ? folderPattern : file.getPath()});
            }
        }
    }

    private static void deleteRecursive(File file) {
        // listFiles is null for a plain file or an unreadable folder, so the recursion stops
        // there. Children go first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * A transparent status bar; dark icons unless lightIcons.
     */
    public static void enableSystemTranslucentStatusBar(Activity activity, boolean lightIcons) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Replaces the whole system-UI visibility value, so flags set earlier on the decor view
        // are cleared.
        window.getDecorView().setSystemUiVisibility(lightIcons ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static String getCurrentClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Null for an empty clipboard or a first item without text, such as a copied URI or
        // intent.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static int getDeviceWidth() {
        // Zero until TikTokApp.onCreate fills displaySize; the same holds for the height.
        return displaySize.x;
    }

    public static int getDeviceHeight() {
        return displaySize.y;
    }

    public static String getDeviceInfo(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        // Three lines of text: the app version name, the Android release, and the maker and model.
        return "App version: " + version + "\nAndroid version: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The extension of the URL's last path segment with its dot, ".mp4" when it has none.
     */
    public static String getFileExtension(String url) {
        // Uses only the path's last segment, so the query string is ignored: a path ending in
        // /v/clip.webm?x=1 gives .webm, and one ending in /v/123 gives .mp4.
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no path segments, such as a bare host, has no last segment and falls to the
        // default.
        String extension = name == null ? "" : downloader.api_archigenie_download.Utils.getFileExtension(name);
        return extension.isEmpty() ? ".mp4" : "." + extension;
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        // Looks the dimension up by name among the platform's own resources; an unknown name gives
        // id 0 and a reported height of 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A javascript: URL that appends a style element holding css to the page's head.
     */
    public static String injectCss(String css) {
        // Base64 keeps quotes and line breaks in the CSS from breaking the JavaScript string
        // literal, and NO_WRAP keeps the URL free of newlines.
        String encoded = Base64.encodeToString(css.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // atob yields one character per byte; escape followed by decodeURIComponent turns those
        // UTF-8 bytes back into the original text, so non-ASCII CSS survives.
        return "javascript:(function(){var style=document.createElement('style');"
                + "style.innerHTML=decodeURIComponent(escape(window.atob('" + encoded + "')));"
                + "document.head.appendChild(style);})()";
    }

    public static void installServices(Context context) {
        Intent intent = new Intent(context, ClipboardWatcherService.class);
        // Brings the service in line with the stored setting: started when enabled, stopped
        // otherwise. Stopping a service that is not running does nothing.
        if (AppPreferences.isEnableShowNotify()) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    public static boolean isConnectToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false; connected means only that a link is up, not that any
        // server can be reached.
        return info != null && info.isConnected();
    }

    public static boolean isTablet() {
        // Treats a smallest width of 600dp or more as a tablet, so a 360dp phone is not one.
        return applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * HMAC-SHA1 of data under key, in lower-case hex.
     */
    public static String kCCHmacAlgSHA1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two hex digits, a negative byte included (-1 prints as
                // ff); the 20-byte SHA-1 MAC becomes 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so callers need no try block; no partial digest is ever returned.
            throw new IllegalStateException(e);
        }
    }
}
