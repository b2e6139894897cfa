/*
 * Wraps every OkHttp response body in a ProgressResponseBody tagged with the request URL and one
 * shared static ImageLogger, so progress is reported as the body is read. That logger turns each
 * start, progress and finish call into one post per ProgressDispatcher on a handler built on the
 * main Looper. Each posted runnable calls the matching notify method. The dispatchers list and the
 * handler are static state shared by every interceptor instance and every request, so events from
 * different URLs reach each dispatcher told apart only by the url string.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.os.Looper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.CancelableHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于实现进度监听，拦截器，对下载文件实现实时的监听，并收到监听事件进行处理
 */
public class ProgressInterceptor implements Interceptor {
    /**
     * Shared by all requests; copy-on-write, so each posting loop iterates the snapshot taken when
     * it starts.
     */
    private static List<ProgressDispatcher> dispatchers;
    /**
     * A single instance serves every ProgressResponseBody created by intercept, so reads from any
     * request funnel through its one handler.
     */
    private static final ImageLogger progressListener;
    public static ChangeQuickRedirect patchRedirect;

    static {
        AppMethodBeat.i(17605);
        dispatchers = new CopyOnWriteArrayList<>();
        progressListener = new ImageLogger() {
            public static ChangeQuickRedirect patchRedirect;

            private final CancelableHandler handler;

            {
                AppMethodBeat.i(17606);
                // Built on the main thread's Looper, so the loops below hand work to it instead of
                // calling dispatchers on the thread that is reading the body.
                handler = new CancelableHandler(Looper.getMainLooper());
                AppMethodBeat.o(17606);
            }

            @Override
            public void log(final String url) {
                AppMethodBeat.i(17607);
                if (PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 5084, new Class[]{String.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17607);
                    return;
                }
                for (Iterator<ProgressDispatcher> iterator = dispatchers.iterator(); iterator.hasNext(); ) {
                    final ProgressDispatcher dispatcher = iterator.next();
                    if (dispatcher == null) {
                        iterator.remove();
                        continue;
                    }
                    // One runnable per dispatcher, capturing that dispatcher and the url, so the
                    // runnable does not look at the list again when it runs.
                    handler.post(() -> dispatchStart(dispatcher, url));
                }
                AppMethodBeat.o(17607);
            }

            // Static target of the posted runnable; its patch check passes null as the receiver
            // and true as the static flag because there is no instance.
            private static void dispatchStart(ProgressDispatcher dispatcher, String url) {
                AppMethodBeat.i(17612);
                if (PatchProxy.proxy(new Object[]{dispatcher, url}, null, patchRedirect, true, 5089, new Class[]{ProgressDispatcher.class, String.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17612);
                    return;
                }
                dispatcher.notifyStart(url);
                AppMethodBeat.o(17612);
            }

            @Override
            public void logWithCode(final String url, final int progress) {
                AppMethodBeat.i(17608);
                if (PatchProxy.proxy(new Object[]{url, new Integer(progress)}, this, patchRedirect, false, 5085, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17608);
                    return;
                }
                for (Iterator<ProgressDispatcher> iterator = dispatchers.iterator(); iterator.hasNext(); ) {
                    final ProgressDispatcher dispatcher = iterator.next();
                    if (dispatcher == null) {
                        iterator.remove();
                        continue;
                    }
                    // progress is captured by value at post time, so a body read in four chunks
                    // queues separate runnables carrying, for example, 25, 50, 75 and 100.
                    handler.post(() -> dispatchProgress(dispatcher, url, progress));
                }
                AppMethodBeat.o(17608);
            }

            private static void dispatchProgress(ProgressDispatcher dispatcher, String url, int progress) {
                AppMethodBeat.i(17611);
                if (PatchProxy.proxy(new Object[]{dispatcher, url, new Integer(progress)}, null, patchRedirect, true, 5088, new Class[]{ProgressDispatcher.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17611);
                    return;
                }
                dispatcher.notifyProgress(url, progress);
                AppMethodBeat.o(17611);
            }

            // ProgressResponseBody calls this when the wrapped source returns -1, so here it is
            // the finish event and is routed to notifyFinish.
            @Override
            public void logWarning(final String url) {
                AppMethodBeat.i(17609);
                if (PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 5086, new Class[]{String.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17609);
                    return;
                }
                for (Iterator<ProgressDispatcher> iterator = dispatchers.iterator(); iterator.hasNext(); ) {
                    final ProgressDispatcher dispatcher = iterator.next();
                    if (dispatcher == null) {
                        iterator.remove();
                        continue;
                    }
                    handler.post(() -> dispatchFinish(dispatcher, url));
                }
                AppMethodBeat.o(17609);
            }

            private static void dispatchFinish(ProgressDispatcher dispatcher, String url) {
                AppMethodBeat.i(17610);
                if (PatchProxy.proxy(new Object[]{dispatcher, url}, null, patchRedirect, true, 5087, new Class[]{ProgressDispatcher.class, String.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17610);
                    return;
                }
                dispatcher.notifyFinish(url);
                AppMethodBeat.o(17610);
            }
        };
        AppMethodBeat.o(17605);
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        AppMethodBeat.i(17604);
        // If a patch handles intercept, its Response is returned as is and the body is not
        // wrapped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{chain}, this, patchRedirect, false, 5081, new Class[]{Interceptor.Chain.class}, Response.class);
        if (proxyResult.isSupported) {
            Response patched = (Response) proxyResult.result;
            AppMethodBeat.o(17604);
            return patched;
        }
        Request request = chain.request();
        // The request proceeds first; only the returned body can be wrapped, and nothing is
        // reported until that body is read.
        Response response = chain.proceed(request);
        // newBuilder keeps the status and headers and swaps only the body; the URL string becomes
        // the key carried by every event of this response.
        Response wrapped = response.newBuilder().body(new ProgressResponseBody(request.url().toString(), response.body(), progressListener)).build();
        AppMethodBeat.o(17604);
        return wrapped;
    }
}
