package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.util.CommonUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.InputStream;

/**
 * Serves every com.bumptech.glide.load.c.g model through an OkHttpStreamFetcher on the given
 * client.
 */
public class OkHttpUrlLoader implements com.bumptech.glide.load.c.n<com.bumptech.glide.load.c.g, InputStream> {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final okhttp3.e.a_2 client;

    public static class OkHttpUrlLoaderFactory implements com.bumptech.glide.load.c.o<com.bumptech.glide.load.c.g, InputStream> {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * volatile plus the locked re-check below. CommonUtils.getHttpClient() runs at most once,
         * and readers outside the lock see a fully built client.
         */
        private static volatile okhttp3.e.a_2 sharedClient;
        private okhttp3.e.a_2 client;

        private static okhttp3.e.a_2 getSharedClient() {
            AppMethodBeat.i(17601);
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 5079, new Class[0], okhttp3.e.a_2.class);
            if (proxy.isSupported) {
                okhttp3.e.a_2 patched = (okhttp3.e.a_2) proxy.result;
                AppMethodBeat.o(17601);
                return patched;
            }
            if (sharedClient == null) {
                synchronized (OkHttpUrlLoaderFactory.class) {
                    try {
                        if (sharedClient == null) {
                            sharedClient = CommonUtils.getHttpClient();
                        }
                    } catch (Throwable error) {
                        AppMethodBeat.o(17601);
                        throw error;
                    }
                }
            }
            okhttp3.e.a_2 shared = sharedClient;
            AppMethodBeat.o(17601);
            return shared;
        }

        public OkHttpUrlLoaderFactory() {
            // Factories built this way all share the one client from getSharedClient.
            this(getSharedClient());
            // AppMethodBeat.i cannot come before this(...), since a delegating constructor call
            // must be the first statement.
            AppMethodBeat.i(17602);
            AppMethodBeat.o(17602);
        }

        public OkHttpUrlLoaderFactory(okhttp3.e.a_2 client) {
            this.client = client;
        }

        @Override
        public com.bumptech.glide.load.c.n<com.bumptech.glide.load.c.g, InputStream> a(com.bumptech.glide.load.c.r multiFactory) {
            AppMethodBeat.i(17603);
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{multiFactory}, this, changeQuickRedirect, false, 5080, new Class[]{com.bumptech.glide.load.c.r.class}, com.bumptech.glide.load.c.n.class);
            if (proxy.isSupported) {
                com.bumptech.glide.load.c.n<com.bumptech.glide.load.c.g, InputStream> patched = (com.bumptech.glide.load.c.n) proxy.result;
                AppMethodBeat.o(17603);
                return patched;
            }
            // A new loader per call, but every loader reuses this factory's client.
            OkHttpUrlLoader okHttpUrlLoader = new OkHttpUrlLoader(this.client);
            AppMethodBeat.o(17603);
            return okHttpUrlLoader;
        }

        @Override
        public void a() {
        }
    }

    public OkHttpUrlLoader(okhttp3.e.a_2 client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.c.n.a_2<InputStream> a(com.bumptech.glide.load.c.g model, int width, int height, com.bumptech.glide.load.j options) {
        AppMethodBeat.i(17598);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{model, new Integer(width), new Integer(height), options}, this, changeQuickRedirect, false, 5078, new Class[]{com.bumptech.glide.load.c.g.class, Integer.TYPE, Integer.TYPE, com.bumptech.glide.load.j.class}, com.bumptech.glide.load.c.n.a_2.class);
        if (proxy.isSupported) {
            com.bumptech.glide.load.c.n.a_2 patched = (com.bumptech.glide.load.c.n.a_2) proxy.result;
            AppMethodBeat.o(17598);
            return patched;
        }
        com.bumptech.glide.load.c.n.a_2 loadData = new com.bumptech.glide.load.c.n.a_2<>(model, new OkHttpStreamFetcher(this.client, model));
        AppMethodBeat.o(17598);
        return loadData;
    }

    @Override
    public boolean a(com.bumptech.glide.load.c.g model) {
        return true;
    }
}
