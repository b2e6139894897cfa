/*
 * Serves web resources from local offline files instead of the network. A single shared manager
 * holds a map from scheme-less URL to offline resource model. shouldInterceptRequest looks the
 * request URL up there, opens the matching file through OfflineFiles and wraps it in a
 * WebResourceResponse. Any miss returns null so the WebView loads normally, and the first hit on
 * each day schedules a statistics report on the main thread.
 */
package com.galbelix.webview.offline;

import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.statistics.StatisticsReporter;
import com.galbelix.webview.WebViewEx;
import com.galbelix.webview.model.OfflineResModel;
import com.miui.webkit_api.WebResourceResponse;
import com.miui.webkit_api.WebView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.TimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OfflineResourceManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holder idiom: the instance is built when this class is first initialised, which happens on
     * the first getInstance call, and the JVM runs that initialisation once.
     */
    public static class InstanceHolder {
        private static OfflineResourceManager INSTANCE;

        static {
            AppMethodBeat.i(20653);
            INSTANCE = new OfflineResourceManager();
            AppMethodBeat.o(20653);
        }
    }

    public static OfflineResourceManager getInstance() {
        AppMethodBeat.i(20649);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 8529, new Class[0], OfflineResourceManager.class);
        if (proxyResult.isSupported) {
            OfflineResourceManager patched = (OfflineResourceManager) proxyResult.result;
            AppMethodBeat.o(20649);
            return patched;
        }
        OfflineResourceManager instance = InstanceHolder.INSTANCE;
        AppMethodBeat.o(20649);
        return instance;
    }

    /**
     * Keys omit the http: or https: prefix, matching how getOfflineResModel trims lookups, so both
     * schemes share one entry.
     */
    private Map<String, OfflineResModel> offlineResModels;

    private OfflineResourceManager() {
        AppMethodBeat.i(20648);
        offlineResModels = new HashMap<>();
        AppMethodBeat.o(20648);
    }

    public OfflineResModel getOfflineResModel(String url) {
        AppMethodBeat.i(20650);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 8534, new Class[]{String.class}, OfflineResModel.class);
        if (proxyResult.isSupported) {
            OfflineResModel patched = (OfflineResModel) proxyResult.result;
            AppMethodBeat.o(20650);
            return patched;
        }
        // Only the scheme is cut, 5 characters for http: and 6 for https:, so both forms reduce to
        // the same //host/path key; URLs with other schemes are looked up unchanged.
        if (url.startsWith("http:")) {
            url = url.substring(5);
        } else if (url.startsWith("https:")) {
            url = url.substring(6);
        }
        OfflineResModel model = offlineResModels.get(url);
        AppMethodBeat.o(20650);
        return model;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        AppMethodBeat.i(20651);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 8535, new Class[]{WebView.class, String.class}, WebResourceResponse.class);
        if (proxyResult.isSupported) {
            WebResourceResponse patched = (WebResourceResponse) proxyResult.result;
            AppMethodBeat.o(20651);
            return patched;
        }
        // When AppPrefs.alwaysTrue() returns false, nothing is intercepted.
        if (!AppPrefs.alwaysTrue()) {
            AppMethodBeat.o(20651);
            return null;
        }
        // Only WebViewEx instances are served from offline files.
        if (!(view instanceof WebViewEx)) {
            AppMethodBeat.o(20651);
            return null;
        }
        OfflineResModel m = getInstance().getOfflineResModel(url);
        if (m == null) {
            AppMethodBeat.o(20651);
            return null;
        }

        // A known model whose file is missing or cannot be opened still falls back to the network.
        InputStream resStream = OfflineFiles.openOfflineFile(m.getParentFolderName(), m.getFile());
        if (resStream == null) {
            AppMethodBeat.o(20651);
            return null;
        }
        // 每天只统计一次
        if (!TimeUtils.isToday(AppPrefs.getLastUploadOfflineResTime())) {
            // The timestamp is saved before the report is scheduled, so later hits on the same day
            // skip reporting even if the report has not run yet.
            AppPrefs.setLastUploadOfflineResTime(System.currentTimeMillis());
            // Posted to the main thread so view.getUrl() is read there rather than on the thread
            // calling this method.
            AndroidSchedulers.mainThread().scheduleDirect(() ->
                    reportOfflineCache(view)
            );
        }
        WebResourceResponse response;
        // The pre-21 constructor takes only MIME type, charset and stream, so no status or headers
        // are sent.
        if (Build.VERSION.SDK_INT < 21) {
            // normal way
            response = new WebResourceResponse(m.getMimeType(), m.getCharset(), resStream);
        } else { // API 21+: respond with status and headers allowing cross-origin access
            Map<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("x-from", "webview");//用于标记数据是来自webview
            // This constructor needs the status 200 and reason OK to be given explicitly.
            response = new WebResourceResponse(m.getMimeType(), m.getCharset(), 200, "OK", headers, resStream);
        }
        AppMethodBeat.o(20651);
        return response;
    }

    /**
     * Reports the page URL the view currently shows, not the URL of the intercepted resource.
     */
    private static void reportOfflineCache(WebView view) {
        AppMethodBeat.i(20652);
        if (PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 8536, new Class[]{WebView.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20652);
            return;
        }
        StatisticsReporter.reportOfflineCache(view.getUrl());
        AppMethodBeat.o(20652);
    }
}
