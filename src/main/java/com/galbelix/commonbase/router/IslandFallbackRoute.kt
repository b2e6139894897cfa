/*
 * Annotation handler that registers each route normally. Routes declared with neither scheme nor
 * host are also registered under scheme "island" and host "main", so the same path resolves from
 * uris carrying that scheme and host.
 */
package com.galbelix.commonbase.router

import android.text.TextUtils
import com.sankuai.waimai.router.common.UriAnnotationHandler
import com.sankuai.waimai.router.core.UriInterceptor

/**
 * @Description:  当端外没有配置入口query的时候添加默认配置
 */

class IslandFallbackRoute constructor(scheme: String?, host: String?) :
    UriAnnotationHandler(scheme, host) {
    override fun register(
        scheme: String?,
        host: String?,
        path: String?,
        request: Any?,
        fulfillRequest: Boolean,
        vararg interceptors: UriInterceptor
    ) {
        super.register(scheme, host, path, request, fulfillRequest, *interceptors)
        // Both must be empty; a route with only one of them set is registered once.
        if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(host)) {
            val newScheme = "island"
            val newHost = "main"
            super.register(newScheme, newHost, path, request, fulfillRequest, *interceptors)
        }
    }
}
