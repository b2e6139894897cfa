/*
 * Puts UserRoutes into the ServiceLoader under IUriAnnotationInit with singleton false, so each
 * load makes a new UserRoutes whose init registers the five user paths on the handler it is given.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.UserRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class UserRoutesInit {

    public static void register() {
        AppMethodBeat.i(23937);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_87bbb4907190b8191d5db3c6bbe22e5d",
                UserRoutes.class,
                false
        );
        AppMethodBeat.o(23937);
    }

}
