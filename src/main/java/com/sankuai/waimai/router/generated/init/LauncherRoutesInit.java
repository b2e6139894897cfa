/*
 * Makes LauncherRoutes discoverable through the ServiceLoader as a non-singleton
 * IUriAnnotationInit. The key string only needs to differ from the other IUriAnnotationInit keys
 * so the entries stay separate.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.LauncherRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LauncherRoutesInit {

    public static void register() {
        AppMethodBeat.i(23946);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_5aa79e8660ed0a10238629df249035a9",
                LauncherRoutes.class,
                false
        );
        AppMethodBeat.o(23946);
    }

}
