/*
 * Describes one downloadable web resource by hostname, download URL and MD5, each a plain settable
 * string; checkValid tells whether all three are present.
 */
package com.galbelix.webview.model;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class WebResourceModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String hostname;
    private String downloadUrl;
    private String md5;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean checkValid() {
        AppMethodBeat.i(20645);
        // When a Robust patch is installed, the patched result replaces the check below.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8510, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean patched = (Boolean) proxyResult.result;
            AppMethodBeat.o(20645);
            return patched;
        }
        // TextUtils.isEmpty treats null and an empty string alike, so any unset or blank field
        // makes the model invalid; all three must be non-empty.
        boolean valid = !TextUtils.isEmpty(hostname)
            && !TextUtils.isEmpty(downloadUrl)
            && !TextUtils.isEmpty(md5);
        AppMethodBeat.o(20645);
        return valid;
    }
}
