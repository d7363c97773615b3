/*
 * A WebView subclass with the two usual constructors, one for code and one for inflation from XML,
 * plus an onActivityResult hook with an empty body.
 */
package com.calvivia.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TiktokWebView extends WebView {
    public TiktokWebView(Context context) {
        super(context);
    }

    public TiktokWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * WebviewFragment hands its results on; the view starts no activity (no file chooser), so
     * there is nothing to receive.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
