/*
 * Routes a request to the video detail page and resolves the video when only an id was sent. A
 * Video already in the extras Bundle under "myVideoCurrent" lets the request continue at once.
 * Otherwise "videoId" is fetched on an IO thread, and handleResult or handleError runs on the main
 * thread. A good result is written into the same Bundle, with the description tab and checkBack
 * set, before onNext. Failures go through routeToMainOrFail, which shows a toast and then
 * redirects to /main or ends with 400.
 */
package com.velberix.island.feed.route

import android.net.Uri
import android.os.Bundle
import com.velberix.island.feed.R
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.VideoDetail
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.model.ModelBase
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Description: 外部视频详情页路由拦截器-接收推送，去到视频详情页
 * */
class VideoDetailRouteHandler : UriInterceptor {

    override fun intercept(request: UriRequest, callback: UriCallback) {
        // As in the other guards here, a supported PatchProxy call returns before any routing and
        // leaves the callback to whatever patchRedirect points at.
        if (PatchProxy.proxy(arrayOf(request, callback),this, patchRedirect, false, 1617, arrayOf<Class<*>>(UriRequest::class.java, UriCallback::class.java), Void.TYPE).isSupported) {
            return
        }
        val bundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")
        // No ref is checked here, so any request that already carries a Video passes through
        // unchanged.
        val video = bundle?.getParcelable<Video>("myVideoCurrent")
        if (video != null) {
            callback.onNext()
            return
        }
        //请求视频详情接口
        val videoId = bundle?.getString("videoId")
        // A null Bundle also lands here, since videoId is then null.
        if (videoId.isNullOrEmpty()) {
            routeToMainOrFail(request, callback, false)
        } else {
            FeedApi.getApi().getVideoDetail(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleResult(request, callback, bundle, it)
                }, {
                    handleError(request, callback, it)
                })
        }
    }

    private fun handleResult(request: UriRequest, callback: UriCallback, bundle: Bundle, result: ModelBase<VideoDetail>) {
        if (PatchProxy.proxy(arrayOf(result),this, patchRedirect, false, 1619, arrayOf<Class<*>>(ModelBase::class.java), Void.TYPE).isSupported) {
            return
        }
        // A status containing "-", such as "-1", is refused. A null video or null status is not,
        // so a 200 result with no video still continues.
        if (result.status == 200
            && result.data.video?.status?.contains("-") != true) {
            bundle.putParcelable("userInfo", result.data.video?.authorInfo)
            bundle.putString("userId", result.data.video?.authorInfo?.userId)
            bundle.putParcelable("myVideoCurrent", result.data.video)
            // The detail page opens on the "desc" tab and always gets checkBack, whether or not
            // the app is alive.
            bundle.putString("open_video_detail_tab", "desc")
            bundle.putBoolean("checkBack", true)
            callback.onNext()
        } else {
            // isReject is true only when a video is present and its status contains "-". A failed
            // status with a clean video shows the parse-failed toast.
            routeToMainOrFail(request, callback, result.data.video?.status?.contains("-") ?: false)
        }
    }

    private fun handleError(request: UriRequest, callback: UriCallback, throwable: Throwable) {
        if (PatchProxy.proxy(arrayOf(throwable),this, patchRedirect, false, 1620, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
            return
        }
        throwable.printStackTrace()
        routeToMainOrFail(request, callback, false)
    }

    /**
     * 提示失败；只剩当前页面时重定向到首页，否则结束本次路由
     */
    private fun routeToMainOrFail(request: UriRequest, callback: UriCallback, isReject: Boolean) {
        if (PatchProxy.proxy(arrayOf(request, callback, if (isReject) 1.toByte() else 0.toByte()),this, patchRedirect, false, 1618, arrayOf<Class<*>>(UriRequest::class.java, UriCallback::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            return
        }
        ToastUtils.showRes(if(isReject) R.string.push_video_is_reject else R.string.push_video_parse_failed)
        val allActivities = AppContext.getActivityList()
        // A list of one Activity rewrites the request to /main and completes it with 301. Two or
        // more Activities end it with 400.
        if (allActivities.isNullOrEmpty() || allActivities.size == 1) {
            request.setUri(Uri.parse("/main"))
            callback.onComplete(301)
        } else {
            callback.onComplete(400)
        }
    }

    companion object {
        @JvmStatic
        var patchRedirect: ChangeQuickRedirect? = null
    }

}
