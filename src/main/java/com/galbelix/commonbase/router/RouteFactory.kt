package com.galbelix.commonbase.router

import android.content.Context
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import com.sankuai.waimai.router.common.UriAnnotationHandler

class RouteFactory constructor(context: Context) : DefaultRootUriHandler(context) {
    override fun createUriAnnotationHandler(scheme: String?, host: String?): UriAnnotationHandler {
        return IslandFallbackRoute(scheme, host)
    }
}
