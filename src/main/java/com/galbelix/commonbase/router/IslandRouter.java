/*
 * Static helpers for a URI router: one tells whether a URL uses the island scheme, and the other
 * adds a FinishActivityInterceptor to a given UriAnnotationHandler. Both first let the patch proxy
 * take over the call, passing null as the instance and true as the static flag.
 */
package com.galbelix.commonbase.router;

import android.net.Uri;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class IslandRouter {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isIslandUrl(String url) {
        AppMethodBeat.i(17953);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 5389,
                new Class[]{String.class}, boolean.class);
        if (result.isSupported) {
            boolean patched = (Boolean) result.result;
            AppMethodBeat.o(17953);
            return patched;
        }
        boolean isIsland = "island".equals(Uri.parse(url).getScheme());
        AppMethodBeat.o(17953);
        return isIsland;
    }

    public static void registerInterceptor(UriAnnotationHandler router) {
        AppMethodBeat.i(17954);
        if (PatchProxy.proxy(new Object[]{router}, null, changeQuickRedirect, true, 5390, new Class[]{UriAnnotationHandler.class},
                void.class).isSupported) {
            AppMethodBeat.o(17954);
            return;
        }
        router.addInterceptor(new FinishActivityInterceptor());
        AppMethodBeat.o(17954);
    }
}
