/*
 * Stand-in for the vendor WebView SDK (com.miui.webkit_api), which can't be had. It mirrors
 * android.webkit and hands on to it.
 * Set through WebView.setWebViewClient, which has the android WebView call these back.
 */
package com.miui.webkit_api;

import android.graphics.Bitmap;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Null lets the web view load the url itself. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
