/*
 * Fans image-load events out to every ImageLogger in its own list: notifyStart calls log,
 * notifyProgress calls logWithCode and notifyFinish calls logWarning, each with the same url. Each
 * notify method first asks PatchProxy whether a patch takes over the call. If one does, the method
 * returns early and closes its AppMethodBeat trace pair before leaving.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressDispatcher {
    private List<ImageLogger> listeners;
    public static ChangeQuickRedirect patchRedirect;

    public ProgressDispatcher() {
        AppMethodBeat.i(17618);
        // Copy-on-write, so each notify loop walks a snapshot, and a listener added or removed on
        // another thread mid-loop throws no ConcurrentModificationException.
        this.listeners = new CopyOnWriteArrayList();
        AppMethodBeat.o(17618);
    }

    public void notifyStart(String url) {
        AppMethodBeat.i(17619);
        if (PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 5097, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17619);
            return;
        }
        for (ImageLogger listener : this.listeners) {
            listener.log(url);
        }
        AppMethodBeat.o(17619);
    }

    public void notifyProgress(String url, int progress) {
        AppMethodBeat.i(17620);
        if (PatchProxy.proxy(new Object[]{url, new Integer(progress)}, this, patchRedirect, false, 5098, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17620);
            return;
        }
        // ProgressInterceptor passes a whole percentage here, e.g. 25 after a quarter of the body
        // has been read.
        for (ImageLogger listener : this.listeners) {
            listener.logWithCode(url, progress);
        }
        AppMethodBeat.o(17620);
    }

    public void notifyFinish(String url) {
        AppMethodBeat.i(17621);
        if (PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 5099, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17621);
            return;
        }
        for (ImageLogger listener : this.listeners) {
            listener.logWarning(url);
        }
        AppMethodBeat.o(17621);
    }
}
