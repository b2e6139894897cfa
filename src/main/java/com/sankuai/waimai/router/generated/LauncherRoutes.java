package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LauncherRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23927);

        registry.a("", "", "/protocol", "com.velberix.island.launcher.ProtocolActivity", false);

        // The only entry in these files with non-empty first two strings, "island" and "main".
        registry.a("island", "main", "/launcher", "com.velberix.island.launcher.SplashActivity", true);
        AppMethodBeat.o(23927);
    }
}
