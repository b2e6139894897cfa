/*
 * Maps the /main path to the home main activity with the exported flag true; AppMethodBeat.i and o
 * share one id and bracket the call for Matrix tracing.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class HomeRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23933);

        registry.register("", "", "/main", "com.velberix.island.home.activity.MainActivity", true);
        AppMethodBeat.o(23933);
    }
}
