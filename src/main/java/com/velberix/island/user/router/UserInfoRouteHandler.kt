/*
 * Router interceptor for refs "push" or "deeplink". It puts a UserInfo carrying only the userId
 * from the intent extras back into the same bundle with checkBack set to true. Every request then
 * continues through onNext.
 */
package com.velberix.island.user.router

import android.os.Bundle
import com.velberix.island.user.export.model.UserInfo
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

class UserInfoRouteHandler : UriInterceptor {
    override fun intercept(request: UriRequest, callback: UriCallback) {
        var bundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")
        val refStr = bundle.getString("ref")
        if (refStr == "push" || refStr == "deeplink") {
            val userId = bundle?.getString("userId")
            val userInfo = UserInfo()
            userInfo.userId = userId
            bundle.putParcelable("userInfo", userInfo)
            bundle.putBoolean("checkBack", true)
        }
        callback.onNext()
    }
}
