package com.galbelix.commonbase.imageloader.glide;

import android.app.Activity;
import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class RequestManagerFactory {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns com.bumptech.glide.c_2.b(context), except in two cases: a destroyed Activity, or
     * that call throwing an Exception. Both get a new GlideRequestManager for the context.
     */
    public static com.bumptech.glide.k getRequestManager(Context context) {
        AppMethodBeat.i(17590);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 5064, new Class[]{Context.class}, com.bumptech.glide.k.class);
        if (proxy.isSupported) {
            com.bumptech.glide.k patched = (com.bumptech.glide.k) proxy.result;
            AppMethodBeat.o(17590);
            return patched;
        } else if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
            GlideRequestManager glideRequestManager = new GlideRequestManager(context);
            AppMethodBeat.o(17590);
            return glideRequestManager;
        } else {
            try {
                com.bumptech.glide.k requestManager = com.bumptech.glide.c_2.b(context);
                AppMethodBeat.o(17590);
                return requestManager;
            } catch (Exception e) {
                GlideRequestManager glideRequestManager2 = new GlideRequestManager(context);
                AppMethodBeat.o(17590);
                return glideRequestManager2;
            }
        }
    }
}
