/*
 * Picks a Glide RequestManager for a Context, falling back to a newly built GlideRequestManager
 * when Glide.with cannot be used.
 */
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
     * Returns Glide.with(context), except in two cases: a destroyed Activity, or
     * that call throwing an Exception. Both get a new GlideRequestManager for the context.
     */
    public static com.bumptech.glide.RequestManager getRequestManager(Context context) {
        AppMethodBeat.i(17590);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 5064, new Class[]{Context.class}, com.bumptech.glide.RequestManager.class);
        if (proxy.isSupported) {
            com.bumptech.glide.RequestManager patched = (com.bumptech.glide.RequestManager) proxy.result;
            AppMethodBeat.o(17590);
            return patched;
        } else if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
            // Fallback managers are not cached, so each call that reaches either fallback builds
            // another one.
            GlideRequestManager glideRequestManager = new GlideRequestManager(context);
            AppMethodBeat.o(17590);
            return glideRequestManager;
        } else {
            try {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(context);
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
