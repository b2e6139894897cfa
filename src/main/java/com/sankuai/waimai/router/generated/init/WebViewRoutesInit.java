package com.sankuai.waimai.router.generated.init;

import com.sankuai.waimai.router.generated.WebViewRoutes;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class WebViewRoutesInit {

    public static void register() {
        AppMethodBeat.i(23942);

        // Same shape as the other route inits: the IUriAnnotationInit interface, a unique key, and false.
        com.sankuai.waimai.router.service.ServiceLoader.put(
                com.sankuai.waimai.router.common.IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_c4813a9ad5ddd41e02f9b1c82b70e7c7",
                WebViewRoutes.class,
                false
        );
        AppMethodBeat.o(23942);
    }

}
