package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the model's URL through OkHttp and reports the result to Glide's callback.
 */
public class OkHttpStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * volatile so cancel() sees the call written in loadData(...) without locking. It stays null until loadData(...)
     * runs.
     */
    private volatile okhttp3.Call call;
    private final okhttp3.Call.Factory callFactory;
    ResponseBody responseBody;
    InputStream stream;
    private final com.bumptech.glide.load.model.GlideUrl url;

    public OkHttpStreamFetcher(okhttp3.Call.Factory client, com.bumptech.glide.load.model.GlideUrl url) {
        this.callFactory = client;
        this.url = url;
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
        AppMethodBeat.i(17593);
        if (PatchProxy.proxy(new Object[]{priority, callback}, this, changeQuickRedirect, false, 5073, new Class[]{com.bumptech.glide.Priority.class, com.bumptech.glide.load.data.DataFetcher.DataCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17593);
            return;
        }
        Request.Builder requestBuilder = new Request.Builder().url(this.url.toStringUrl());
        // Each entry of this.url.getHeaders() is copied onto the request builder as a key/value pair, in
        // map order.
        for (Map.Entry entry : this.url.getHeaders().entrySet()) {
            requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        Request request = requestBuilder.build();
        this.call = this.callFactory.newCall(request);
        // Results come back only through this callback. loadData(...) itself returns without waiting for
        // them.
        this.call.enqueue(new okhttp3.Callback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                AppMethodBeat.i(17596);
                if (PatchProxy.proxy(new Object[]{call, e}, this, changeQuickRedirect, false, 5076, new Class[]{okhttp3.Call.class, IOException.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17596);
                    return;
                }
                callback.onLoadFailed(e);
                AppMethodBeat.o(17596);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                AppMethodBeat.i(17597);
                if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 5077, new Class[]{okhttp3.Call.class, Response.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17597);
                    return;
                }
                // Stored before the status check, so cleanup() closes the body on both the success and
                // the error path.
                OkHttpStreamFetcher.this.responseBody = response.body();
                if (response.isSuccessful()) {
                    long contentLength = OkHttpStreamFetcher.this.responseBody.contentLength();
                    // stream is set only on success. It stays null after an error response or a
                    // failed call.
                    OkHttpStreamFetcher.this.stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(OkHttpStreamFetcher.this.responseBody.byteStream(), contentLength);
                    callback.onDataReady(OkHttpStreamFetcher.this.stream);
                } else {
                    // A non-success response is reported as an exception built from response.message()
                    // and response.code(). No stream is handed out.
                    callback.onLoadFailed(new com.bumptech.glide.load.HttpException(response.message(), response.code()));
                }
                AppMethodBeat.o(17597);
            }
        });
        AppMethodBeat.o(17593);
    }

    @Override
    public void cleanup() {
        AppMethodBeat.i(17594);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5074, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17594);
            return;
        }
        // Stream first, then body. Each is null-checked, because loadData(...) may never have received a
        // response.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            // Closing failures are ignored.
        }
        // Read once into a local, so the null check and close() act on the same object.
        ResponseBody localBody = this.responseBody;
        if (localBody != null) {
            localBody.close();
        }
        AppMethodBeat.o(17594);
    }

    @Override
    public void cancel() {
        AppMethodBeat.i(17595);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5075, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17595);
            return;
        }
        okhttp3.Call localCall = this.call;
        // Null when loadData(...) has not run yet. Then there is nothing to cancel.
        if (localCall != null) {
            localCall.cancel();
        }
        AppMethodBeat.o(17595);
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.REMOTE;
    }
}
