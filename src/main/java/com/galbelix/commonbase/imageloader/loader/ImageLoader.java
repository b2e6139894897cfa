/*
 * Static entry point for image loading. getInstance holds one shared ImageDispatcher, a
 * GlideImageLoader made on the first call, and init as well as every ImageRequest submit or
 * download reaches it. newRequest and with hand out builders whose requests end at that
 * dispatcher. isContextDestroyed tells whether a Context still belongs to a live Activity. Each
 * method except with first asks PatchProxy and returns its result when isSupported is set.
 */
package com.galbelix.commonbase.imageloader.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.util.Util;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.imageloader.glide.GlideImageLoader;
import com.galbelix.commonbase.imageloader.shape.ImageRequest;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ImageLoader {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Assigned only in getInstance and only while null, so after the first call every caller gets
     * the same dispatcher.
     */
    private static ImageDispatcher instance;

    public static ImageDispatcher getInstance() {
        AppMethodBeat.i(17648);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], (Object)null, patchRedirect, true, 5122, new Class[0], ImageDispatcher.class);
        if (proxyResult.isSupported) {
            ImageDispatcher result = (ImageDispatcher)proxyResult.result;
            AppMethodBeat.o(17648);
            return result;
        } else {
            // Glide-backed dispatcher, created on first use
            if (instance == null) {
                instance = new GlideImageLoader();
            }

            ImageDispatcher result = instance;
            AppMethodBeat.o(17648);
            return result;
        }
    }

    /**
     * Goes through getInstance, so this also creates the dispatcher when it does not exist yet.
     */
    public static void init(Context context) {
        AppMethodBeat.i(17649);
        if (PatchProxy.proxy(new Object[]{context}, (Object)null, patchRedirect, true, 5123, new Class[]{Context.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17649);
        } else {
            getInstance().init(context);
            AppMethodBeat.o(17649);
        }
    }

    /**
     * Each call returns a new builder bound to context; nothing loads until into or download is
     * called on it.
     */
    public static ImageRequest.Builder newRequest(Context context) {
        AppMethodBeat.i(17650);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, (Object)null, patchRedirect, true, 5124, new Class[]{Context.class}, ImageRequest.Builder.class);
        if (proxyResult.isSupported) {
            ImageRequest.Builder result = (ImageRequest.Builder)proxyResult.result;
            AppMethodBeat.o(17650);
            return result;
        } else {
            ImageRequest.Builder result = new ImageRequest.Builder(context);
            AppMethodBeat.o(17650);
            return result;
        }
    }


    /** The same as newRequest, under the name some screens use. */
    public static ImageRequest.Builder with(Context context) {
        return newRequest(context);
    }

    /**
     * A null context counts as destroyed. When Util.isOnMainThread() is false, or the context is an Application,
     * every non-null context counts as alive.
     */
    public static boolean isContextDestroyed(Context context) {
        AppMethodBeat.i(17651);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, (Object)null, patchRedirect, true, 5130, new Class[]{Context.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean result = (Boolean)proxyResult.result;
            AppMethodBeat.o(17651);
            return result;
        } else if (null == context) {
            AppMethodBeat.o(17651);
            return true;
        } else if (Util.isOnMainThread() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity && ((FragmentActivity) context).isDestroyed()) {
                AppMethodBeat.o(17651);
                return true;
            }
            if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                AppMethodBeat.o(17651);
                return true;
            }
            // Example: a ContextWrapper around a destroyed Activity recurses into that Activity
            // and returns true. A live Activity also reaches here, since Activity is a
            // ContextWrapper, and is then judged by its own base context.
            if (context instanceof ContextWrapper) {
                // Unwrap and check the wrapped base context
                ContextWrapper wrapper = (ContextWrapper)context;
                // When the base context has no application context, the recursion is skipped and
                // the result is false.
                if (null != wrapper.getBaseContext().getApplicationContext()) {
                    boolean destroyed = isContextDestroyed(wrapper.getBaseContext());
                    AppMethodBeat.o(17651);
                    return destroyed;
                }
            }

            // A main-thread context that is neither a destroyed Activity nor an unwrappable
            // wrapper ends here as alive.
            AppMethodBeat.o(17651);
            return false;
        } else {
            AppMethodBeat.o(17651);
            return false;
        }
    }



}
