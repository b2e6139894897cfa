/*
 * Registers the launcher's protocol and splash pages with the URI router.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LauncherRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23927);

        registry.register("", "", "/protocol", "com.velberix.island.launcher.ProtocolActivity", false);

        // Unlike the other routes here, /launcher names an explicit scheme and host, so it is
        // keyed by those rather than by the empty strings the other routes pass.
        registry.register("island", "main", "/launcher", "com.velberix.island.launcher.SplashActivity", true);
        AppMethodBeat.o(23927);
    }
}
