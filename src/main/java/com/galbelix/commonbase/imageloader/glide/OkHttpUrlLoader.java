/*
 * Plugs an OkHttp-based network fetch into Glide for GlideUrl models. OkHttpUrlLoaderFactory
 * supplies the Call.Factory. It is either passed in, or created lazily from
 * CommonUtils.getHttpClient() and held in a static field, and build wraps it in an
 * OkHttpUrlLoader. For each request, buildLoadData pairs the GlideUrl with a new
 * OkHttpStreamFetcher that uses the same client. Loaders built by one factory therefore share a
 * client, while each fetcher keeps its own per-request state.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.util.CommonUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.InputStream;

public class OkHttpUrlLoader implements com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final okhttp3.Call.Factory client;

    public static class OkHttpUrlLoaderFactory implements com.bumptech.glide.load.model.ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Created by the first no-argument factory; volatile so the unlocked read in
         * getSharedClient sees a fully published value.
         */
        private static volatile okhttp3.Call.Factory sharedClient;
        /**
         * Handed to each loader this factory builds.
         */
        private okhttp3.Call.Factory client;

        private static okhttp3.Call.Factory getSharedClient() {
            AppMethodBeat.i(17601);
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 5079, new Class[0], okhttp3.Call.Factory.class);
            if (proxy.isSupported) {
                okhttp3.Call.Factory patched = (okhttp3.Call.Factory) proxy.result;
                AppMethodBeat.o(17601);
                return patched;
            }
            // The outer null check skips the lock once the client exists; the inner one stops two
            // threads that both saw null from each creating a client.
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
            okhttp3.Call.Factory shared = sharedClient;
            AppMethodBeat.o(17601);
            return shared;
        }

        public OkHttpUrlLoaderFactory() {
            // this(...) has to be the first statement, so AppMethodBeat.i can only run after the
            // shared client has been fetched.
            this(getSharedClient());
            AppMethodBeat.i(17602);
            AppMethodBeat.o(17602);
        }

        public OkHttpUrlLoaderFactory(okhttp3.Call.Factory client) {
            this.client = client;
        }

        @Override
        public com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(com.bumptech.glide.load.model.MultiModelLoaderFactory multiFactory) {
            AppMethodBeat.i(17603);
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{multiFactory}, this, changeQuickRedirect, false, 5080, new Class[]{com.bumptech.glide.load.model.MultiModelLoaderFactory.class}, com.bumptech.glide.load.model.ModelLoader.class);
            if (proxy.isSupported) {
                com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> patched = (com.bumptech.glide.load.model.ModelLoader) proxy.result;
                AppMethodBeat.o(17603);
                return patched;
            }
            // Each build call returns a new loader, all pointing at this factory's client.
            OkHttpUrlLoader okHttpUrlLoader = new OkHttpUrlLoader(this.client);
            AppMethodBeat.o(17603);
            return okHttpUrlLoader;
        }

        @Override
        public void teardown() {
        }
    }

    public OkHttpUrlLoader(okhttp3.Call.Factory client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.model.ModelLoader.LoadData<InputStream> buildLoadData(com.bumptech.glide.load.model.GlideUrl model, int width, int height, com.bumptech.glide.load.Options options) {
        AppMethodBeat.i(17598);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{model, new Integer(width), new Integer(height), options}, this, changeQuickRedirect, false, 5078, new Class[]{com.bumptech.glide.load.model.GlideUrl.class, Integer.TYPE, Integer.TYPE, com.bumptech.glide.load.Options.class}, com.bumptech.glide.load.model.ModelLoader.LoadData.class);
        if (proxy.isSupported) {
            com.bumptech.glide.load.model.ModelLoader.LoadData patched = (com.bumptech.glide.load.model.ModelLoader.LoadData) proxy.result;
            AppMethodBeat.o(17598);
            return patched;
        }
        // The GlideUrl serves as the load's key, and a fresh fetcher per call keeps the call,
        // stream and body of one request apart from any other.
        com.bumptech.glide.load.model.ModelLoader.LoadData loadData = new com.bumptech.glide.load.model.ModelLoader.LoadData<>(model, new OkHttpStreamFetcher(this.client, model));
        AppMethodBeat.o(17598);
        return loadData;
    }

    @Override
    public boolean handles(com.bumptech.glide.load.model.GlideUrl model) {
        // Any GlideUrl is accepted, so this loader never declines a URL model it is offered.
        return true;
    }
}
