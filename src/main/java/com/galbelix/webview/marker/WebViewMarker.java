/*
 * Empty marker interface; it declares no methods.
 */
package com.galbelix.webview.marker;

public interface WebViewMarker {
}
