/*
 * Puts FeedRoutes into the ServiceLoader as an IUriAnnotationInit implementation. The last
 * argument, false, means a new instance is made each time it is fetched, not one cached singleton.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.FeedRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class FeedRoutesInit {

    public static void register() {
        AppMethodBeat.i(23944);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_685067ca34a28e501258bc1c9d87db87",
                FeedRoutes.class,
                false
        );
        AppMethodBeat.o(23944);
    }

}
