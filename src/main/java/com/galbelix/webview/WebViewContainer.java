package com.galbelix.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view a web screen's layout holds: a WebViewEx filling it, with the calls the screen makes
 * through its life (load, back, resume, pause, destroy).
 */
public class WebViewContainer extends FrameLayout {
    private final WebViewEx webViewEx;

    public WebViewContainer(Context context) {
        this(context, null);
    }

    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        webViewEx = new WebViewEx(context);
        addView(webViewEx, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setWebViewListener(WebViewListener listener) {
        webViewEx.setWebViewListener(listener);
    }

    public WebViewEx getWebViewEx() {
        return webViewEx;
    }

    public void loadUrl(String url) {
        webViewEx.loadUrl(url);
    }

    public boolean canGoBack() {
        return webViewEx.canGoBack();
    }

    /**
     * True while the page has taken over the back key.
     */
    public boolean shouldHandleBack() {
        return webViewEx.isTakeOverBackByWeb();
    }

    /**
     * A page that took over the back key gets its onBackPressed() called; otherwise the web view
     * goes back in its history.
     */
    public void handleBack() {
        if (shouldHandleBack()) {
            webViewEx.getJsApi().callJs("onBackPressed", null);
        } else {
            webViewEx.goBack();
        }
    }

    public void onResume() {
        webViewEx.onResume();
    }

    public void onPause() {
        webViewEx.onPause();
    }

    public void onDestroy() {
        removeView(webViewEx);
        webViewEx.destroy();
    }

    /**
     * The same as onDestroy, for holders that are not screens.
     */
    public void destroy() {
        onDestroy();
    }
}
