/*
 * Holds the outcome of a download in public mutable fields. Only the two-argument constructor sets
 * anything, which is the code and the package name; every other field stays 0 or null until
 * assigned.
 */
package com.galbelix.webview.model;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 下载结果
 */
 public class DownloadResult {
        public static ChangeQuickRedirect changeQuickRedirect;
        public int code;
        public int status;
        public int rawCode;
        public int progress;
        public String msg;
        public String filePath;
        public String packageName;


        public DownloadResult() {
        }

        public DownloadResult(int code, String packageName) {
            this.code = code;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            AppMethodBeat.i(20644);
            // Robust hot-fix hook: if a patch covers this method, its string is returned instead.
            // Every exit calls AppMethodBeat.o with the same id passed to AppMethodBeat.i.
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8509, new Class[0], String.class);
            if (proxyResult.isSupported) {
                String patched = (String) proxyResult.result;
                AppMethodBeat.o(20644);
                return patched;
            }
            // status, rawCode and filePath are left out of the text, and a null msg prints as
            // null.
            String text = "code = " + code + ", progress = " + progress + ", msg = " + msg + ", packageName = " + packageName;
            AppMethodBeat.o(20644);
            return text;
        }
    }
