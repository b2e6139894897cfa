/*
 * Router interceptor that, for ref "push", loads the user's profile before navigation continues.
 * UserFeedService is queried on an io thread, and the result is handled on the main thread. A 200
 * status stores the returned UserInfo and checkBack in the same bundle and then calls onNext. A
 * missing id, any other status or an error ends the request through replyStatus instead. Other
 * refs pass straight through.
 */
package com.velberix.island.user.router

import android.os.Bundle
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.commonbase.model.ModelBase
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest
import com.xiaomi.bn.utils.coreutils.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UserPageRouteHandler : UriInterceptor {

    override fun intercept(request: UriRequest, callback: UriCallback) {
        val bundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")
        val refStr = bundle.getString("ref")
        if (refStr == "push") {
            val userId = bundle?.getString("userId")
            if (userId.isNullOrEmpty()) {
                replyStatus(request, callback)
            } else {
                // intercept returns before the response arrives, and the chain resumes later from
                // these consumers.
                UserFeedService.getService()
                    .getUserInfo(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<ModelBase<UserInfo>> { base ->
                            if (base.status == 200) {
                                bundle.putParcelable("userInfo", base.data)
                                bundle.putBoolean("checkBack", true)
                                callback.onNext()
                            } else {
                                replyStatus(request, callback)
                            }
                        },
                        Consumer<Throwable> { e ->
                            e.printStackTrace()
                            replyStatus(request, callback)
                        })
            }
        } else {
            callback.onNext()
        }
    }

    /**
     * Completes the request without user info: 400 while other activities are open, otherwise 301.
     * */
    private fun replyStatus(request: UriRequest, callback: UriCallback){
        val activityStack = AppContext.getActivityStack()
        // An empty stack or exactly one activity gives 301. Two or more give 400.
        if (!activityStack.isNullOrEmpty() && activityStack.size != 1) {
            callback.onComplete(400)
        } else {
            callback.onComplete(301)
        }
    }
}
