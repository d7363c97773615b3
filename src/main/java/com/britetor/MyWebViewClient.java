package com.britetor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Only file: URLs and the site's hosts (tiktok.com and its subdomains) stay in this WebView; every
 * other URL is handed to another app instead, or dropped when no installed app handles it.
 */
class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (url.startsWith("file:")
                || (uri.getHost() != null && ("." + uri.getHost()).endsWith(".tiktok.com"))) {
            return false;
        }
        // Returning true below stops the WebView from loading the URL, also when no installed app
        // handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
