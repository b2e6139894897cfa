package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ApplicationGlideModule extends com.bumptech.glide.module.AppGlideModule {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Static, so one registrar serves every module instance. setRegistrar must run before registerComponents is
     * called, or nothing extra is registered.
     */
    private static ComponentRegistrar registrar;

    public static void setRegistrar(ComponentRegistrar registrar) {
        ApplicationGlideModule.registrar = registrar;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        AppMethodBeat.i(17431);
        if (PatchProxy.proxy(new Object[]{context, glide, registry}, this, patchRedirect, false, 4865, new Class[]{Context.class, Glide.class, Registry.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17431);
        } else {
            if (registrar != null) {
                // Any Throwable is printed and swallowed, so a failing registrar cannot stop registerComponents
                // from returning. Whatever it registered before failing stays registered.
                try {
                    ComponentRegistrar component = registrar;
                    component.registerComponents(context, glide, registry);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            AppMethodBeat.o(17431);
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }


    public interface ComponentRegistrar {
        void registerComponents(Context context, Glide glide, Registry registry);
    }
}
