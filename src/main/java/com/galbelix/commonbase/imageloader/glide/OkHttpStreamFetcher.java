package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.z;

/**
 * Fetches the model's URL through OkHttp and reports the result to Glide's callback.
 */
public class OkHttpStreamFetcher implements com.bumptech.glide.load.a.d<InputStream> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * volatile so c() sees the call written in a(...) without locking. It stays null until a(...)
     * runs.
     */
    private volatile okhttp3.e call;
    private final okhttp3.e.a_2 callFactory;
    ac responseBody;
    InputStream stream;
    private final com.bumptech.glide.load.c.g url;

    public OkHttpStreamFetcher(okhttp3.e.a_2 client, com.bumptech.glide.load.c.g url) {
        this.callFactory = client;
        this.url = url;
    }

    @Override
    public void a(com.bumptech.glide.g priority, com.bumptech.glide.load.a.d.a_2<? super InputStream> callback) {
        AppMethodBeat.i(17593);
        if (PatchProxy.proxy(new Object[]{priority, callback}, this, changeQuickRedirect, false, 5073, new Class[]{com.bumptech.glide.g.class, com.bumptech.glide.load.a.d.a_2.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17593);
            return;
        }
        z.a_2 url = new z.a_2().a(this.url.b());
        // Each entry of this.url.c() is copied onto the request builder as a key/value pair, in
        // map order.
        for (Map.Entry entry : this.url.c().entrySet()) {
            url.b((String) entry.getKey(), (String) entry.getValue());
        }
        z request = url.a();
        this.call = this.callFactory.a(request);
        // Results come back only through this callback. a(...) itself returns without waiting for
        // them.
        this.call.a(new okhttp3.f() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void a(okhttp3.e call, IOException e) {
                AppMethodBeat.i(17596);
                if (PatchProxy.proxy(new Object[]{call, e}, this, changeQuickRedirect, false, 5076, new Class[]{okhttp3.e.class, IOException.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17596);
                    return;
                }
                callback.a(e);
                AppMethodBeat.o(17596);
            }

            @Override
            public void a(okhttp3.e call, ab response) throws IOException {
                AppMethodBeat.i(17597);
                if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 5077, new Class[]{okhttp3.e.class, ab.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(17597);
                    return;
                }
                // Stored before the status check, so b() closes the body on both the success and
                // the error path.
                OkHttpStreamFetcher.this.responseBody = response.g();
                if (response.c()) {
                    long contentLength = OkHttpStreamFetcher.this.responseBody.b();
                    // stream is set only on success. It stays null after an error response or a
                    // failed call.
                    OkHttpStreamFetcher.this.stream = com.bumptech.glide.util.b_2.a(OkHttpStreamFetcher.this.responseBody.d(), contentLength);
                    callback.a(OkHttpStreamFetcher.this.stream);
                } else {
                    // A non-success response is reported as an exception built from response.d()
                    // and response.b(). No stream is handed out.
                    callback.a(new com.bumptech.glide.load.e(response.d(), response.b()));
                }
                AppMethodBeat.o(17597);
            }
        });
        AppMethodBeat.o(17593);
    }

    @Override
    public void b() {
        AppMethodBeat.i(17594);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5074, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17594);
            return;
        }
        // Stream first, then body. Each is null-checked, because a(...) may never have received a
        // response.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            // Closing failures are ignored.
        }
        // Read once into a local, so the null check and close() act on the same object.
        ac localBody = this.responseBody;
        if (localBody != null) {
            localBody.close();
        }
        AppMethodBeat.o(17594);
    }

    @Override
    public void c() {
        AppMethodBeat.i(17595);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5075, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17595);
            return;
        }
        okhttp3.e localCall = this.call;
        // Null when a(...) has not run yet. Then there is nothing to cancel.
        if (localCall != null) {
            localCall.c();
        }
        AppMethodBeat.o(17595);
    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a_2 d() {
        return com.bumptech.glide.load.a_2.REMOTE;
    }
}
