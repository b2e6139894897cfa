/*
 * Puts PublishRoutes into the ServiceLoader under IUriAnnotationInit with singleton false. The
 * three publish paths are registered only when its init is called on a UriAnnotationHandler.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.PublishRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PublishRoutesInit {

    public static void register() {
        AppMethodBeat.i(23939);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_171333f486995f647614e47e769ff823",
                PublishRoutes.class,
                false
        );
        AppMethodBeat.o(23939);
    }

}
