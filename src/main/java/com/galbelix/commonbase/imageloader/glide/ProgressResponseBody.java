/*
 * Decorates an OkHttp ResponseBody: content type and length pass through from the wrapped body,
 * while source() hands out a buffered source that counts bytes as they are read and reports to an
 * ImageLogger with the url. On the first read it calls log. After each chunk it calls logWithCode
 * with a percentage when the length is known, and at end of stream it calls logWarning. The
 * counting wrapper is built lazily and cached, so every source() call shares one counter.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Null until the first source() call creates it; reused afterwards.
     */
    private BufferedSource source;
    private ResponseBody body;
    private ImageLogger listener;
    private String url;

    public ProgressResponseBody(String url, ResponseBody body, ImageLogger listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override // okhttp3.ResponseBody
    public MediaType contentType() {
        AppMethodBeat.i(17613);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5090, new Class[0], MediaType.class);
        if (proxyResult.isSupported) {
            MediaType patched = (MediaType) proxyResult.result;
            AppMethodBeat.o(17613);
            return patched;
        }
        MediaType mediaType = this.body.contentType();
        AppMethodBeat.o(17613);
        return mediaType;
    }

    @Override // okhttp3.ResponseBody
    public long contentLength() {
        AppMethodBeat.i(17614);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5091, new Class[0], Long.TYPE);
        if (proxyResult.isSupported) {
            long patched = ((Long) proxyResult.result).longValue();
            AppMethodBeat.o(17614);
            return patched;
        }
        long length = this.body.contentLength();
        AppMethodBeat.o(17614);
        return length;
    }

    @Override // okhttp3.ResponseBody
    public BufferedSource source() {
        AppMethodBeat.i(17615);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5092, new Class[0], BufferedSource.class);
        if (proxyResult.isSupported) {
            BufferedSource patched = (BufferedSource) proxyResult.result;
            AppMethodBeat.o(17615);
            return patched;
        }
        // Caching matters: a fresh wrapper per call would restart totalBytesRead at zero, re-send
        // the start event and report percentages of only part of the body.
        if (this.source == null) {
            this.source = Okio.buffer(wrapSource(this.body.source()));
        }
        BufferedSource bufferedSource = this.source;
        AppMethodBeat.o(17615);
        return bufferedSource;
    }

    // Reports start, percentage and end of reading to the listener
    private Source wrapSource(Source source) {
        AppMethodBeat.i(17616);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{source}, this, patchRedirect, false, 5093, new Class[]{Source.class}, Source.class);
        if (proxyResult.isSupported) {
            Source patched = (Source) proxyResult.result;
            AppMethodBeat.o(17616);
            return patched;
        }
        ForwardingSource wrapper = new ForwardingSource(source) {
            public static ChangeQuickRedirect patchRedirect;
            // Bytes delivered so far by this wrapper; it also decides whether the start event is
            // still due.
            long totalBytesRead = 0;

            @Override
            public long read(Buffer source, long byteCount) throws IOException {
                AppMethodBeat.i(17617);
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{source, new Long(byteCount)}, this, patchRedirect, false, 5094, new Class[]{Buffer.class, Long.TYPE}, Long.TYPE);
                if (proxyResult.isSupported) {
                    long patched = ((Long) proxyResult.result).longValue();
                    AppMethodBeat.o(17617);
                    return patched;
                }
                long bytesRead = super.read(source, byteCount);
                // Start fires while nothing has been counted, so an empty body sends start and
                // then finish from the same read call that returns -1.
                if (listener != null && totalBytesRead == 0) {
                    listener.log(url);
                }
                // A -1 end-of-stream result adds nothing to the count.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    if (bytesRead == -1) {
                        listener.logWarning(url);
                    } else if (contentLength() > 0) {
                        // The > 0 check skips an unknown length (-1) and avoids dividing by zero.
                        // Multiplying by 100 in long before dividing keeps precision, e.g. 2048 of
                        // 8192 bytes gives 204800 / 8192 = 25.
                        listener.logWithCode(url, (int) ((100 * totalBytesRead) / contentLength()));
                    }
                }
                AppMethodBeat.o(17617);
                return bytesRead;
            }
        };
        AppMethodBeat.o(17616);
        return wrapper;
    }

}
