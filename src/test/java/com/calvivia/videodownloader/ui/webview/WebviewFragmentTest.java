/*
 * Drives the in-app browser. openBrowser launches the main activity with the launcher intent,
 * presses the browser button, and keeps the WebView together with its Robolectric shadow, which
 * records loaded URLs, the client and the JavaScript interfaces. pageCopiesAndCallsDownloadVid
 * plays the page's part: it puts a link on the clipboard, calls downloadVid on the object
 * registered as adv through reflection, and then runs 300 ms of main-looper time. dialog finds the
 * download dialog, which the fragment adds under its class's simple name.
 */
package com.calvivia.videodownloader.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.calvivia.videodownloader.AppTestBase;
import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.ui.DialogDownload;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import archigenie.tiktok.video_downlaod.R;

public class WebviewFragmentTest extends AppTestBase {
    /**
     * The page the browser loads first. The test compares the shadow's last loaded URL with it.
     */
    static final String SITE = "https://www.tiktok.com/foryou?lang=en";
    final Application app = RuntimeEnvironment.getApplication();
    NewMainActivity activity;
    WebviewFragment browser;
    WebView webView;
    ShadowWebView web;

    void openBrowser() {
        activity = Robolectric.buildActivity(NewMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        activity.findViewById(R.id.btnBrowser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        browser = (WebviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        webView = browser.getView().findViewById(R.id.webview);
        web = shadowOf(webView);
    }

    /** What the page does after the selector script: its copy-link fills the clipboard, then adv.downloadVid(). */
    void pageCopiesAndCallsDownloadVid(String link) throws Exception {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link));
        Object adv = web.getJavascriptInterface("adv");
        Method downloadVid = adv.getClass().getMethod("downloadVid");
        downloadVid.setAccessible(true);
        downloadVid.invoke(adv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    DialogDownload dialog() {
        return (DialogDownload) browser.getChildFragmentManager().findFragmentByTag(DialogDownload.class.getSimpleName());
    }

    @Test
    public void opensTheSiteHidesBannersAndDownloadsTheCopiedLink() throws Exception {
        openBrowser();
        assertEquals(SITE, web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(webView, SITE);
        // After onPageFinished, a delayed load injects the hide-ads CSS. Idling the main looper
        // runs that load, so the CSS becomes the last loaded URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59));
        assertEquals(Utils.injectCss(AppPreferences.getHideAds()), web.getLastLoadedUrl());

        browser.getView().findViewById(R.id.fabDownload).performClick();
        // The download button loads the selector script from preferences. That script ends by
        // calling adv.downloadVid().
        assertEquals("javascript:" + AppPreferences.getVidUrlSelector(), web.getLastLoadedUrl());
        String link = link("lena.cooks", "7001000000000000001");
        pageCopiesAndCallsDownloadVid(link);
        DialogDownload dialog = dialog();
        assertEquals(link, dialog.getArguments().getString("vidUrl"));
        // The dialog fetches the video detail asynchronously, so the test polls until it is set.
        idleUntil(() -> dialog.videoDetail != null);
        assertEquals("7001000000000000001", dialog.videoDetail.getTiktok_id());
    }

    @Test
    public void offlineSaysSoAndBackWalksThePageHistory() throws Exception {
        openBrowser();
        // With a null active network the app acts as offline: downloadVid only shows a toast and
        // adds no dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pageCopiesAndCallsDownloadVid(link("lena.cooks", "7001000000000000001"));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        // A tapped link loads in the view itself, making the history that Back walks.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.tiktok.com/@lena.cooks"));
        // The history is filled by hand through the shadow. Back then returns to SITE, and because
        // history remains, the activity does not finish.
        web.pushEntryToHistory(SITE);
        web.pushEntryToHistory("https://www.tiktok.com/@lena.cooks");
        activity.onBackPressed();
        assertEquals(SITE, webView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
