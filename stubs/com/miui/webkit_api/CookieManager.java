/*
 * Stand-in for the vendor WebView SDK (com.miui.webkit_api), which can't be had. It mirrors
 * android.webkit and hands on to it.
 * Every call goes to android.webkit.CookieManager.getInstance().
 */
package com.miui.webkit_api;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }

    public void flush() {
        android.webkit.CookieManager.getInstance().flush();
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }

    @SuppressWarnings("deprecation")
    public void removeSessionCookie() {
        android.webkit.CookieManager.getInstance().removeSessionCookie();
    }
}
