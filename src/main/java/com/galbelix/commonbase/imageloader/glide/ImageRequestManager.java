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

/**
 * Request methods here return GlideRequest instead of the base type. Each method first asks
 * PatchProxy: when isSupported is true, its result is returned and the body is skipped. Every exit
 * calls AppMethodBeat.o with the same number its entry passed to AppMethodBeat.i, including the
 * patched exits.
 */
public class ImageRequestManager extends com.bumptech.glide.k {
    public static ChangeQuickRedirect changeQuickRedirect;

    // The base class's request methods hand out the typed requests below.
    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        AppMethodBeat.i(17576);
        // Goes through asType, so a patch of asType also covers this override.
        GlideRequest request = asType(resourceClass);
        AppMethodBeat.o(17576);
        return request;
    }

    @Override
    public com.bumptech.glide.j a(String string) {
        AppMethodBeat.i(17578);
        GlideRequest<Drawable> request = loadString(string);
        AppMethodBeat.o(17578);
        return request;
    }

    @Override
    public com.bumptech.glide.j h() {
        AppMethodBeat.i(17581);
        // h() delegates to asBitmap, which calls super.h(). It must stay super.h() and not
        // this.h(), or the two would recurse without end. The same pairing holds for i/asGif,
        // j/asDrawable, k/asFile and a(String)/loadString.
        GlideRequest<Bitmap> request = asBitmap();
        AppMethodBeat.o(17581);
        return request;
    }

    @Override
    public com.bumptech.glide.j i() {
        AppMethodBeat.i(17580);
        GlideRequest<GifDrawable> request = asGif();
        AppMethodBeat.o(17580);
        return request;
    }

    @Override
    public com.bumptech.glide.j j() {
        AppMethodBeat.i(17579);
        GlideRequest<Drawable> request = asDrawable();
        AppMethodBeat.o(17579);
        return request;
    }

    @Override
    public com.bumptech.glide.j k() {
        AppMethodBeat.i(17577);
        GlideRequest<File> request = asFile();
        AppMethodBeat.o(17577);
        return request;
    }

    /**
     * All four arguments go unchanged to the base constructor.
     */
    public ImageRequestManager(com.bumptech.glide.c_2 glide, com.bumptech.glide.manager.h requestTracker, com.bumptech.glide.manager.l treeNode, Context context) {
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
        // A new request every call, owned by this manager and typed by resourceClass.
        GlideRequest<ResourceType> request = new GlideRequest<>(this.a, this, resourceClass, this.b);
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
        // The cast holds only if super.h() builds its request through the overridden a(Class)
        // above, which returns a GlideRequest. Otherwise it throws ClassCastException. The same
        // applies to the casts in asGif, asDrawable, loadString and asFile.
        GlideRequest<Bitmap> request = (GlideRequest) super.h();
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
        GlideRequest<GifDrawable> request = (GlideRequest) super.i();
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
        GlideRequest<Drawable> request = (GlideRequest) super.j();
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
        GlideRequest<Drawable> request = (GlideRequest) super.a(string);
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
        GlideRequest<File> request = (GlideRequest) super.k();
        AppMethodBeat.o(17574);
        return request;
    }

    @Override
    public void a(com.bumptech.glide.d.h requestOptions) {
        AppMethodBeat.i(17575);
        if (PatchProxy.proxy(new Object[]{requestOptions}, this, changeQuickRedirect, false, 5056, new Class[]{com.bumptech.glide.d.h.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17575);
        } else if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
            AppMethodBeat.o(17575);
        } else {
            super.a(new GlideRequestOptions().a(requestOptions));
            AppMethodBeat.o(17575);
        }
    }
}
