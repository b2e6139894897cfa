/*
 * Stand-in for the vendor WebView SDK (com.miui.webkit_api), which can't be had. It mirrors
 * android.webkit and hands on to it.
 * An android.webkit.ValueCallback, so it goes straight to WebView.evaluateJavascript.
 */
package com.miui.webkit_api;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
