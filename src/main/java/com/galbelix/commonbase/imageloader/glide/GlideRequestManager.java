/*
 * A Glide RequestManager whose as() returns GlideRequestBuilder, so the typed builders Glide makes
 * through as, such as asBitmap and asDrawable, are all that subclass. The constructors give the
 * superclass the Glide instance from getOrCreateGlide, a Lifecycle that ignores listeners, and an
 * EmptyTreeNode, so the manager follows no activity or fragment lifecycle. Before calling
 * Glide.get, getOrCreateGlide uses isGlideInitialized to read Glide's static fields by reflection;
 * when initialization is flagged but no instance exists, it clears that flag.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.ReflectUtils;

/**
 * 使用 GlideRequestBuilder 构建请求的 RequestManager
 */
public class GlideRequestManager extends RequestManager {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * Fetched again with Glide.get after super returns, since fields cannot be set before the
     * superclass constructor; as() passes it and context to each builder.
     */
    private Glide glide;
    private Context context;

    public GlideRequestManager() {
        // The no-argument form uses the application context for the superclass, the Glide lookup
        // and the stored context alike.
        super(getOrCreateGlide(null), new NoOpLifecycleListener(), new EmptyTreeNode(), AppContext.getContext());
        AppMethodBeat.i(17442);
        this.glide = Glide.get(AppContext.getContext());
        this.context = AppContext.getContext();
        AppMethodBeat.o(17442);
    }

    public GlideRequestManager(Context context) {
        super(getOrCreateGlide(context), new NoOpLifecycleListener(), new EmptyTreeNode(), context);
        AppMethodBeat.i(17443);
        this.glide = Glide.get(context);
        this.context = context;
        AppMethodBeat.o(17443);
    }

    @Override
    public <ResourceT> RequestBuilder<ResourceT> as(Class<ResourceT> resourceClass) {
        AppMethodBeat.i(17444);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resourceClass}, this, patchRedirect, false, 4873, new Class[]{Class.class}, RequestBuilder.class);
        if (result.isSupported) {
            RequestBuilder<ResourceT> patched = (RequestBuilder) result.result;
            AppMethodBeat.o(17444);
            return patched;
        }
        // Each call makes a new builder bound to this manager, the stored Glide and the stored
        // context.
        RequestBuilder<ResourceT> resourceTGlideRequestBuilder = new GlideRequestBuilder<>(glide, this, resourceClass, context);
        AppMethodBeat.o(17444);
        return resourceTGlideRequestBuilder;
    }


    // 当 Glide 标记为正在初始化却还没有实例时返回 true
    private static boolean isGlideInitialized() {
        AppMethodBeat.i(17445);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4874, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            boolean booleanValue = (Boolean) result.result;
            AppMethodBeat.o(17445);
            return booleanValue;
        }
        try {
            // Reads Glide's private static fields by name. If isInitializing comes back null, the
            // Boolean unboxing throws and lands in the catch below as well.
            Glide glide = (Glide) ReflectUtils.getFieldValue(Glide.class, null, "glide");
            boolean initializing = (Boolean) ReflectUtils.getFieldValue(Glide.class, null, "isInitializing");
            if (glide == null && initializing) {
                AppMethodBeat.o(17445);
                return true;
            }
        } catch (Throwable throwable) {
            // 反射失败时视为未卡在初始化状态
        }
        AppMethodBeat.o(17445);
        return false;
    }

    private static Glide getOrCreateGlide(Context context) {
        AppMethodBeat.i(17446);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 4875, new Class[]{Context.class}, Glide.class);
        if (result.isSupported) {
            Glide patched = (Glide) result.result;
            AppMethodBeat.o(17446);
            return patched;
        }
        // Resets isInitializing only in the flagged-but-empty state, so Glide.get is not reached
        // while that flag is still set; a null context falls back to the application context.
        if (isGlideInitialized()) {
            ReflectUtils.setFieldValue(Glide.class, null, "isInitializing", false);
        }
        Glide glide = Glide.get(context == null ? AppContext.getContext() : context);
        AppMethodBeat.o(17446);
        return glide;
    }
}
