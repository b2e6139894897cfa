/*
 * Puts HomeRoutes, which registers the /main route, into the ServiceLoader under
 * IUriAnnotationInit. It uses a key distinct from the other route inits and sets singleton to
 * false.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.HomeRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class HomeRoutesInit {

    public static void register() {
        AppMethodBeat.i(23950);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_8eecbf9ebfe0f64145aa3904ab42ce72",
                HomeRoutes.class,
                false
        );
        AppMethodBeat.o(23950);
    }

}
