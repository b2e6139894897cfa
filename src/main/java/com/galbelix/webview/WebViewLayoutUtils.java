package com.galbelix.webview;

import android.view.View;

/**
 * Layout helpers of the web screens.
 */
public final class WebViewLayoutUtils {

    private WebViewLayoutUtils() {
    }

    /**
     * A full-screen page lays its content out under the status bar, from the top of the window;
     * otherwise the content keeps its place (the screen then pushes it below the status bar).
     */
    public static void applyFullScreen(View contentLayout, boolean fullScreen) {
        if (!fullScreen) {
            return;
        }
        contentLayout.setFitsSystemWindows(false);
        contentLayout.setSystemUiVisibility(contentLayout.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
