package com.galbelix.webview;

import android.net.Uri;

import com.miui.webkit_api.ValueCallback;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebView;

/**
 * What the page shown in a WebViewContainer reports to its screen.
 */
public interface WebViewListener {
    void onPageFinished(String url);

    void onReceivedTitle(String title);

    /**
     * The page asks for a file: true when the screen answers filePathCallback itself (once, with
     * null for no file).
     */
    boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params);
}
