/*
 * Interceptor that sets checkBack=true in the intent extras when their "ref" is "push", then
 * always passes the request on.
 */
package com.galbelix.commonbase.router

import android.os.Bundle
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

/**
 * Sets "checkBack" in the intent extras of requests whose ref is "push".
 */
class PushCheckBackInterceptor : UriInterceptor {


    override fun intercept(request: UriRequest, callback: UriCallback) {
        // Reads the bundle without a default and does not create one; it must already be on the
        // request.
        val intentExtra =
            request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")
        if ("push" == intentExtra.getString("ref")) {
            intentExtra.putBoolean("checkBack", true)
        }
        callback.onNext()
    }
}
