/*
 * Stand-in for the vendor WebView SDK (com.miui.webkit_api), which can't be had. It mirrors
 * android.webkit and hands on to it.
 * The vendor web core is not present (the web view is the system one), so its version is 0.
 */
package com.miui.webkit_api;

public class VersionInfo {

    public static int getCoreIntVersion() {
        return 0;
    }
}
