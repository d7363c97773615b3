/*
 * Hosts a web view that browses a video site and lets the user download the video on screen. The
 * url argument set by instanciate is read in onCreate, then onViewCreated configures the web view,
 * registers the JSInterface bridge under the script name "adv", loads the page and installs a
 * client that injects stored CSS after each page finishes. Tapping the download button runs a
 * stored script that clicks the page's copy-link control and then calls adv.downloadVid, which
 * waits, reads the clipboard and opens DialogDownload. The lifecycle callbacks forward resume,
 * pause, destroy and activity results to the web view.
 */
package com.calvivia.videodownloader.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.NewMainActivity;
import com.calvivia.videodownloader.ui.DialogDownload;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.Utils;
import com.calvivia.videodownloader.view.TiktokWebView;

public class WebviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key shared by instanciate, which writes the url, and onCreate, which reads it back.
     */
    public static final String URL_KEY = "url_key";
    TiktokWebView webView;
    String url;
    TextView       mFabDownload;
    View        bottom;

    /**
     * A null or empty url is allowed; the fragment then loads the site's start page.
     */
    public static WebviewFragment instanciate(final String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(URL_KEY, url);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url stays null, which onViewCreated treats like an empty url.
        if (getArguments() != null) {
            this.url = getArguments().getString(URL_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(final @NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bottom = view.findViewById(R.id.bottom);
        this.webView = view.findViewById(R.id.webview);
        this.mFabDownload = view.findViewById(R.id.fabDownload);
        this.mFabDownload.setOnClickListener(this);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.setBackgroundColor(Color.BLACK);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // This switch is static, so it applies to every web view in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(false);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        // On API levels above JELLY_BEAN the block below replaces this with LOAD_DEFAULT, so
        // no-cache holds only on older releases.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        // Passing true removes the disk cache as well as the in-memory one, so each new view
        // starts without cached resources.
        this.webView.clearCache(true);
        // setMediaPlaybackRequiresUserGesture first appeared in API 17, the release after
        // JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowFileAccess(false);
            this.webView.getSettings().setSaveFormData(true);
            this.webView.getSettings().setDatabaseEnabled(true);
            // The app cache lives in the application's cache directory, which needs the fragment
            // to be attached to an activity at this point.
            this.webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
            this.webView.getSettings().setAppCacheEnabled(true);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // The bridge is added before loadUrl, so scripts on the first page can already call
        // adv.makeToast and adv.downloadVid.
        this.webView.addJavascriptInterface(new JSInterface(getActivity()), "adv");
        // Without a url argument the browser opens the site's start page.
        webView.loadUrl(TextUtils.isEmpty(url) ? "https://www.tiktok.com/foryou?lang=en" : url);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // The web view loads every link itself.
                return false;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Hide the page's install banners once it has loaded
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The CSS comes from AppPreferences.getHideAds, which falls back to
                        // built-in selectors, so the hidden elements can change without changing
                        // this code.
                        webView.loadUrl(Utils.injectCss(AppPreferences.getHideAds()));
                    }
                }, 59L);
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {

            }

            // This overload also reports failed subresources; only a failed page stops loading.
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    view.stopLoading();
                }
            }
        });
    }

    /**
     * Returns false before onViewCreated has run, while webView is still null.
     */
    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    public void goback() {
        if (canGoBack()) {
            this.webView.goBack();
        }

    }

    /**
     * Only the download button registers this listener, so any click runs the stored selector
     * script as a javascript: URL; the default script ends by calling adv.downloadVid.
     */
    @Override
    public void onClick(View view) {
        webView.loadUrl("javascript:" + AppPreferences.getVidUrlSelector());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        this.webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cache is cleared and the view detached before destroy; any exception is swallowed so
        // super.onDestroy always runs.
        try {
            if (this.webView != null) {
                this.webView.clearCache(true);
            }

            if (this.getView() != null) {
                ((ViewGroup) this.webView.getParent()).removeAllViews();
            }
            this.webView.destroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.webView.onActivityResult(requestCode, resultCode, data);
    }

    private class JSInterface {
        public Context context;

        public JSInterface(final Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void makeToast(String message, boolean length) {
            // A true length argument selects LENGTH_LONG, false selects LENGTH_SHORT.
            Toast.makeText(context, message, (length ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        }

        @JavascriptInterface
        public void downloadVid() {
            // Checking the connection first means no clipboard read or dialog happens while
            // offline.
            if (!Utils.isConnectToInternet(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }

            // Give the page's copy-link action time to fill the clipboard
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The clipboard should hold the link the page copied; when it is empty, the
                    // copy did not happen in time or failed, and only a toast is shown.
                    String url = Utils.getCurrentClipboard(getActivity());
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(context, context.getString(R.string.no_vid_url), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The cast requires the host activity to be NewMainActivity; the dialog opens
                    // only when the write-storage check returns true.
                    if (((NewMainActivity) getActivity()).checkWriteStoragePermission()) {
                        DialogDownload.newInstance(url).show(getChildFragmentManager(), DialogDownload.class.getSimpleName());
                    }
                }
            }, 300L);
        }
    }
}
