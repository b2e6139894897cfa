/*
 * Adds AccountRoutes to the router's ServiceLoader under the IUriAnnotationInit interface.
 * Whatever loads that interface's implementations can then create it and call its init to register
 * the account routes.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.AccountRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class AccountRoutesInit {

    public static void register() {
        AppMethodBeat.i(23952);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_15a227df4a01f49fec715e887746a98a",
                AccountRoutes.class,
                false
        );
        AppMethodBeat.o(23952);
    }

}
