/*
 * Stand-in for the vendor WebView SDK (com.miui.webkit_api), which can't be had. It mirrors
 * android.webkit and hands on to it.
 * sync() writes the cookie store out, as android.webkit.CookieManager.flush() does.
 */
package com.miui.webkit_api;

import android.content.Context;

public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
