/*
 * Lists SettingRoutes in the ServiceLoader as an IUriAnnotationInit created fresh on each fetch,
 * the same way as the other route init classes, with its own distinct key.
 */
package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.SettingRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SettingRoutesInit {

    public static void register() {
        AppMethodBeat.i(23948);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_3c50789f74b3f4819f69d66524c1dd24",
                SettingRoutes.class,
                false
        );
        AppMethodBeat.o(23948);
    }

}
