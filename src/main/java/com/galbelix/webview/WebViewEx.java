package com.galbelix.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.galbelix.webview.js.WebJsApi;
import com.galbelix.webview.offline.OfflineResourceManager;
import com.miui.webkit_api.ValueCallback;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebResourceResponse;
import com.miui.webkit_api.WebView;
import com.miui.webkit_api.WebViewClient;

/**
 * The app's web view. Pages run JavaScript and reach the app through the bridge WebJsApi, added as
 * window.IslandJsApi; requests for files kept on the device are served by OfflineResourceManager;
 * the page's events go to the WebViewListener; and a page may take over the back key.
 */
public class WebViewEx extends WebView {
    public static final String JS_API_NAME = "IslandJsApi";

    private final WebJsApi jsApi;
    private WebViewListener webViewListener;
    /** Kept here because the bridge asks for it off the main thread, where getUrl() may not run. */
    private volatile String currentUrl;
    private volatile boolean takeOverBackByWeb;

    public WebViewEx(Context context) {
        this(context, null);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        jsApi = new WebJsApi(this);
        addJavascriptInterface(jsApi, JS_API_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentUrl = url;
                if (webViewListener != null) {
                    webViewListener.onPageFinished(url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return OfflineResourceManager.getInstance().shouldInterceptRequest(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webViewListener != null) {
                    webViewListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                return webViewListener != null && webViewListener.onShowFileChooser(view, filePathCallback, params);
            }
        });
    }

    public void setWebViewListener(WebViewListener listener) {
        webViewListener = listener;
    }

    public WebJsApi getJsApi() {
        return jsApi;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            currentUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * The page shown (or being loaded), for any thread.
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Set by the page: while true the back key goes to the page instead of the web history.
     */
    public void setTakeOverBackByWeb(boolean takeOver) {
        takeOverBackByWeb = takeOver;
    }

    public boolean isTakeOverBackByWeb() {
        return takeOverBackByWeb;
    }

    @Override
    public void destroy() {
        jsApi.unregisterLogin();
        super.destroy();
    }
}
