/*
 * Makes a Glide RequestManager hand out GlideRequest builders instead of plain RequestBuilders.
 * The overridden as(Class) and load(String) route into asType and loadString. The typed helpers
 * asBitmap, asGif, asDrawable and asFile call the base methods and cast the results, relying on
 * those base methods going through as(Class). setRequestOptions makes sure the options it stores
 * in the base class are a GlideRequestOptions. Before a method body runs, PatchProxy.proxy is
 * consulted, and when it reports isSupported its result is used instead.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;

public class ImageRequestManager extends com.bumptech.glide.RequestManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    // The base class's request methods hand out the typed requests below.
    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        // asType builds a fresh GlideRequest; the raw Class parameter means the resource type is
        // not checked here.
        AppMethodBeat.i(17576);
        GlideRequest request = asType(resourceClass);
        AppMethodBeat.o(17576);
        return request;
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(String string) {
        // The GlideRequest<Drawable> from loadString is returned under the base return type, so
        // callers of load still get the typed builder.
        AppMethodBeat.i(17578);
        GlideRequest<Drawable> request = loadString(string);
        AppMethodBeat.o(17578);
        return request;
    }

    /**
     * All four arguments go straight to RequestManager; this class keeps no instance state of its
     * own.
     */
    public ImageRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle requestTracker, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
        AppMethodBeat.i(17569);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{resourceClass}, this, changeQuickRedirect, false, 5038, new Class[]{Class.class}, GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<ResourceType> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17569);
            return patched;
        }
        // this.glide and this.context are inherited from RequestManager; each call yields a new
        // request tied to this manager.
        GlideRequest<ResourceType> request = new GlideRequest<>(this.glide, this, resourceClass, this.context);
        AppMethodBeat.o(17569);
        return request;
    }

    public GlideRequest<Bitmap> asBitmap() {
        AppMethodBeat.i(17570);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5042, new Class[0], GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<Bitmap> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17570);
            return patched;
        }
        // The cast holds only if super.asBitmap() builds its request through the overridden as(Class)
        // above, which returns a GlideRequest. Otherwise it throws ClassCastException. The same
        // applies to the casts in asGif, asDrawable, loadString and asFile.
        GlideRequest<Bitmap> request = (GlideRequest) super.asBitmap();
        AppMethodBeat.o(17570);
        return request;
    }

    public GlideRequest<GifDrawable> asGif() {
        AppMethodBeat.i(17571);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5043, new Class[0], GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<GifDrawable> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17571);
            return patched;
        }
        GlideRequest<GifDrawable> request = (GlideRequest) super.asGif();
        AppMethodBeat.o(17571);
        return request;
    }

    public GlideRequest<Drawable> asDrawable() {
        AppMethodBeat.i(17572);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5044, new Class[0], GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<Drawable> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17572);
            return patched;
        }
        GlideRequest<Drawable> request = (GlideRequest) super.asDrawable();
        AppMethodBeat.o(17572);
        return request;
    }

    public GlideRequest<Drawable> loadString(String string) {
        AppMethodBeat.i(17573);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{string}, this, changeQuickRedirect, false, 5047, new Class[]{String.class}, GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<Drawable> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17573);
            return patched;
        }
        // super.load is called rather than load, because load(String) above delegates here and the
        // two would call each other until the stack overflowed.
        GlideRequest<Drawable> request = (GlideRequest) super.load(string);
        AppMethodBeat.o(17573);
        return request;
    }

    public GlideRequest<File> asFile() {
        AppMethodBeat.i(17574);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5053, new Class[0], GlideRequest.class);
        if (proxy.isSupported) {
            GlideRequest<File> patched = (GlideRequest) proxy.result;
            AppMethodBeat.o(17574);
            return patched;
        }
        GlideRequest<File> request = (GlideRequest) super.asFile();
        AppMethodBeat.o(17574);
        return request;
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        AppMethodBeat.i(17575);
        if (PatchProxy.proxy(new Object[]{requestOptions}, this, changeQuickRedirect, false, 5056, new Class[]{com.bumptech.glide.request.RequestOptions.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17575);
        } else if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
            AppMethodBeat.o(17575);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
            AppMethodBeat.o(17575);
        }
    }
}
