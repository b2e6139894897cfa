/*
 * Opens files from a fixed offline folder in the app's internal storage. It returns an input
 * stream, or null when the file is absent or cannot be opened.
 */
package com.galbelix.webview.offline;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class OfflineFiles {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Resolved once at class load, so the application context must already exist by then.
     */
    public static final File offlineDir;

    static {
        AppMethodBeat.i(20647);
        offlineDir = new File(AppContext.getContext().getFilesDir(), "webOffline");
        AppMethodBeat.o(20647);
    }

    public static InputStream openOfflineFile(String folder, String fileName) {
        AppMethodBeat.i(20646);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{folder, fileName}, null, changeQuickRedirect, true, 8518, new Class[]{String.class, String.class}, InputStream.class);
        if (proxyResult.isSupported) {
            InputStream patched = (InputStream) proxyResult.result;
            AppMethodBeat.o(20646);
            return patched;
        }
        // Folder and file name are joined with no separator. Folder "a/" with name "b.js" gives
        // webOffline/a/b.js, while "a" with "b.js" gives webOffline/ab.js.
        File file = new File(offlineDir.getPath() + "/" + folder + fileName);
        if (!file.exists()) {
            AppMethodBeat.o(20646);
            return null;
        }
        try {
            InputStream stream = new FileInputStream(file);
            AppMethodBeat.o(20646);
            return stream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(20646);
        return null;
    }
}
