/*
 * Maps /commonWebView to the shared web view activity with the exported flag true, between Matrix
 * trace enter and exit marks that share one id.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class WebViewRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23935);

        registry.register("", "", "/commonWebView", "com.galbelix.webview.activity.CommonWebViewActivity", true);
        AppMethodBeat.o(23935);
    }
}
