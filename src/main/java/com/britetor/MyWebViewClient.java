package com.britetor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Only file: URLs and hosts passing the host check stay in this WebView; every other URL is handed
 * to another app instead.
 */
class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (url.startsWith("file:")
                || (uri.getHost() != null && uri.getHost().endsWith("https://www.tiktok.com/foryou?lang=en"))) {
            return false;
        }
        // Returning true below stops the WebView from loading the URL. This throws
        // ActivityNotFoundException if no installed app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);
        return true;
    }
}
