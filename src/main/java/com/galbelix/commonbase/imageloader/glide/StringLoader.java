/*
 * Turns String image models into Uri models for Glide and hands them to a wrapped Uri loader. The
 * constructor fills an ordered transformer list. buildLoadData rewrites the string with the first
 * transformer that accepts it, converts the result, or else the original string, to a Uri, and
 * delegates. handles reports whether any transformer accepts the string. Factory builds one loader
 * over whatever Uri-to-InputStream loader MultiModelLoaderFactory supplies. Most methods first ask
 * PatchProxy and return its result when isSupported is set.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringLoader<DataT> implements ModelLoader<String, DataT> {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Receives every Uri this loader produces; buildLoadData returns whatever LoadData it builds.
     */
    private final ModelLoader<Uri, DataT> uriLoader;
    /**
     * Set by handles(String) to the transformer it last matched. buildLoadData matches the
     * transformer again for its own model and does not read this.
     */
    private UrlTransformer matchedLoader;
    /**
     * Checked in list order, and the first transformer whose isTransformable accepts the model
     * wins in both handles and buildLoadData.
     */
    private List<UrlTransformer> loaders = new ArrayList();

    public StringLoader(ModelLoader<Uri, DataT> uriLoader) {
        AppMethodBeat.i(17432);
        this.uriLoader = uriLoader;
        // Must run here, before any handles or buildLoadData call; with an empty list handles
        // returns false for every model.
        this.registerDefaultLoaders();
        AppMethodBeat.o(17432);
    }

    @Override
    public ModelLoader.LoadData<DataT> buildLoadData(String model, int width, int height, Options options) {
        AppMethodBeat.i(17433);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{model, width, height, options}, this, patchRedirect, false, 4866, new Class[]{String.class, Integer.TYPE, Integer.TYPE, Options.class}, ModelLoader.LoadData.class);
        if (proxyResult.isSupported) {
            ModelLoader.LoadData loadData = (ModelLoader.LoadData<DataT>)proxyResult.result;
            AppMethodBeat.o(17433);
            return loadData;
        } else {
            // Rewrite the model with the matched transformer, else use it as it is
            Uri uri = null;
            UrlTransformer matched = null;
            for (UrlTransformer transformer : this.loaders) {
                if (transformer.isTransformable(model)) {
                    matched = transformer;
                    break;
                }
            }
            if (null != matched) {
                // A transformer that returns null or an empty string makes toUri return null,
                // which sends the code to the fallback below.
                uri = toUri(matched.transformUrl(model, width, height, options));
            }

            if (null == uri) {
                uri = toUri(model);
            }

            ModelLoader.LoadData loadData = null != uri ? this.uriLoader.buildLoadData(uri, width, height, options) : null;
            AppMethodBeat.o(17433);
            return loadData;
        }
    }

    @Override
    public boolean handles(String model) {
        AppMethodBeat.i(17434);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{model}, this, patchRedirect, false, 4867, new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean canHandle = (Boolean) proxyResult.result;
            AppMethodBeat.o(17434);
            return canHandle;
        } else {
            // Remembers the first transformer that accepts the model
            Iterator iterator = this.loaders.iterator();

            UrlTransformer loader;
            // Advances until a transformer accepts the model; running out of transformers clears
            // matchedLoader, so no match from an earlier call is left behind.
            do {
                if (!iterator.hasNext()) {
                    this.matchedLoader = null;
                    AppMethodBeat.o(17434);
                    return false;
                }

                loader = (UrlTransformer) iterator.next();
            } while (!loader.isTransformable(model));

            this.matchedLoader = loader;
            AppMethodBeat.o(17434);
            return true;
        }
    }

    private void registerDefaultLoaders() {
        AppMethodBeat.i(17435);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4868, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17435);
        } else {
            // WebpUrlTransformer is added first, so it is tried before ThumbnailUrlTransformer for
            // every model.
            this.loaders.add(new WebpUrlTransformer());
            this.loaders.add(new ThumbnailUrlTransformer());
            AppMethodBeat.o(17435);
        }
    }

    /**
     * Cases: null or empty gives null; a leading '/' gives a file Uri without parsing; a string
     * whose parsed form has a scheme, such as http or content, is used as parsed; anything else,
     * such as "images/a.png", is treated as a file path.
     */
    private static Uri toUri(String model) {
        AppMethodBeat.i(17436);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{model}, (Object)null, patchRedirect, true, 4869, new Class[]{String.class}, Uri.class);
        if (proxyResult.isSupported) {
            Uri uri = (Uri)proxyResult.result;
            AppMethodBeat.o(17436);
            return uri;
        } else if (TextUtils.isEmpty(model)) {
            AppMethodBeat.o(17436);
            return null;
        } else {
            Uri uri;
            if (model.charAt(0) == '/') {
                uri = toFileUri(model);
            } else {
                uri = Uri.parse(model);
                if (uri.getScheme() == null) {
                    uri = toFileUri(model);
                }
            }

            AppMethodBeat.o(17436);
            return uri;
        }
    }

    /**
     * Builds the Uri through java.io.File and Uri.fromFile, so the string is taken as a path and
     * is not parsed for a scheme.
     */
    private static Uri toFileUri(String path) {
        AppMethodBeat.i(17437);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{path}, (Object)null, patchRedirect, true, 4870, new Class[]{String.class}, Uri.class);
        if (proxyResult.isSupported) {
            Uri uri = (Uri) proxyResult.result;
            AppMethodBeat.o(17437);
            return uri;
        } else {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            AppMethodBeat.o(17437);
            return uri;
        }
    }

    /**
     * Makes String-to-InputStream loaders and keeps no instance state, so teardown has nothing to
     * release.
     */
    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        public static ChangeQuickRedirect patchRedirect;

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factories) {
            AppMethodBeat.i(17440);
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{factories}, this, patchRedirect, false, 4871, new Class[]{MultiModelLoaderFactory.class}, ModelLoader.class);
            if (proxyResult.isSupported) {
                ModelLoader result = (ModelLoader<String, InputStream>)proxyResult.result;
                AppMethodBeat.o(17440);
                return result;
            } else {
                // Each call builds a new StringLoader, with its own transformer list, on top of
                // the loader that factories.build returns for Uri and InputStream.
                StringLoader<InputStream> loader = new StringLoader(factories.build(Uri.class, InputStream.class));
                AppMethodBeat.o(17440);
                return loader;
            }
        }

        @Override
        public void teardown() {
        }
    }
}
