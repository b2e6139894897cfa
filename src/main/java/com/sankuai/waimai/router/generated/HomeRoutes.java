package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Holds only the home screen route. HomeInit binds the home services separately.
 */
public class HomeRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23933);

        registry.a("", "", "/main", "com.velberix.island.home.activity.MainActivity", true);
        AppMethodBeat.o(23933);
    }
}
