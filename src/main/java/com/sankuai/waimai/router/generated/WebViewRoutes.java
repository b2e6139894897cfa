package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class WebViewRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23935);

        // This path is camel case, unlike the snake-case paths elsewhere; spell it as written.
        registry.a("", "", "/commonWebView", "com.galbelix.webview.activity.CommonWebViewActivity", true);
        AppMethodBeat.o(23935);
    }
}
