/*
 * Lists a user's published videos and, on the viewer's own page, puts rows for uploads that are
 * still running or have failed at the top of the list. mPublishList links each PublishInfo from
 * the publish controller to its placeholder row. publishCallback passes start, progress, success
 * and failure events to notifyPublishProgress and notifyPublishResult, which create or refresh
 * those rows. Server pages arrive through getObservable and convertToVoFromRemote, and a first
 * page gets the pending rows inserted at its head. The callback is registered in onViewCreated and
 * removed in onDestroyView under the same title key.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.publish.export.PublishCallback
import com.velberix.island.publish.export.PublishControllerLocator
import com.velberix.island.publish.export.PublishInfo
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.vo.FeedNormalItemViewObject
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.image.MediaScanner
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserProductListFragment : UserVideoFeedListFragment() {
    /**
     * Maps each upload to its placeholder row. containsValue on this map is how a row is
     * recognised as pending. An entry is removed when its upload succeeds or its row is deleted; a
     * failed upload keeps its entry so it can be retried.
     */
    private var mPublishList = HashMap<PublishInfo, ViewObject<*>>()

    override fun getFragmentTitle(): String {
        return if (isMinePage) "我的页面" else "个人主页"
    }

    override fun getEmptyMsgResId(): Int {
        return if (isMinePage) R.string.empty_tip_my_moment else R.string.empty_tip_user
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rows built through actionDelegateProvider send these two action ids to the more-click
        // handler and to retryUpload.
        actionDelegateProvider.register(
            R.id.vo_action_user_feed_more_click,
            Video::class.java,
            ::onMoreClicked
        )
        actionDelegateProvider.register(
            R.id.vo_action_user_retry_upload,
            Video::class.java,
            ::retryUpload
        )
        super.onViewCreated(view, savedInstanceState)
        // The own works list shows the uploads in progress
        if (isMinePage) {
            // getFragmentTitle() is the key for this callback; onDestroyView must pass the same
            // string to remove it.
            PublishControllerLocator.getController()?.addPublishResultCallback(getFragmentTitle(), publishCallback)
            // A retry tapped on a failed upload goes to the publish controller
            LiveEventBus.get<PublishInfo>("retry_publish").observe(viewLifecycleOwner, Observer { PublishControllerLocator.getController()?.retryPublish(it) })
        }
    }

    /**
     * A start event is reported as progress 0, so the first event for an upload is what creates
     * its row. The failure reason is not used.
     */
    private val publishCallback = object : PublishCallback {
        override fun onPublishStart(publishInfo: PublishInfo) = notifyPublishProgress(0, publishInfo)
        override fun onPublishProgress(progress: Int, publishInfo: PublishInfo) = notifyPublishProgress(progress, publishInfo)
        override fun onPublishSuccess(publishInfo: PublishInfo) = notifyPublishResult(publishInfo, true)
        override fun onPublishFailed(publishInfo: PublishInfo, reason: String?) = notifyPublishResult(publishInfo, false)
    }

    /**
     * The upload check comes first and shows its own toast. Otherwise only a Video with a valid
     * status may open the flow; anything else gets the review toast and is blocked.
     */
    override fun needInterceptEnterFlow(viewObject: ViewObject<*>): Boolean {
        val video = viewObject.data as? Video
        if (isUploading(viewObject)) {
            return true
        }
        if (video != null && video.isStatusValid) {
            return false
        }
        val toast = resources.getString(R.string.toast_review_process)
        ToastUtils.showText(toast)
        return true
    }

    /**
     * These extras mark the detail page as the own-works list. The comment action also asks the
     * page to open on the comment tab.
     */
    override fun buildBundle(video: Video, actionId: Int, request: DefaultUriRequest) {
        request.putExtra("userMine", true)
        request.putExtra("data_type", 1)
        request.putExtra("myVideoType", "my")

        if (actionId == R.id.vo_action_user_feed_enter_flow_comment_part) {
            request.putExtra("open_video_detail_tab", "comment")
            request.putExtra("open_comment", true)
        }
        VideoTracker.trackVideoClick(video, getFragmentTitle())
    }

    /**
     * Fast repeat taps and taps on an upload that is still running are ignored; otherwise the
     * delete confirmation opens.
     */
    fun onMoreClicked(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }

        if (isUploading(viewObject)) {
            return
        }

        showDeleteVideoDialog(context, video, viewObject)
    }

    /**
     * A row counts as uploading only on the own page, only if it is a placeholder, and only while
     * the controller reports a publish in progress. A failed placeholder with nothing else
     * publishing returns false, so it can still be deleted. Returning true also shows a toast.
     */
    private fun isUploading(viewObject: ViewObject<*>): Boolean {
        if (isMinePage && mPublishList.containsValue(viewObject)) {
            val publishController = PublishControllerLocator.getController()
            if (publishController != null && publishController.isPublishProcessing()) {
                ToastUtils.showRes(R.string.click_uploading_toast)
                return true
            }
        }
        return false
    }

    private fun showDeleteVideoDialog(context: Context, video: Video, viewObject: ViewObject<*>) {
        // The cancel action only dismisses the dialog. The delete action dismisses it, then checks
        // the network before deleting.
        val dialog = CustomHeaderBuilder(
            context,
            R.style.Theme_DialogNormal,
            false,
            false
        )
            .setMessage(context.getString(R.string.dialog_delete_confirm_text)
            )
            .addAction(
                0,
                R.string.dialog_action_cancel,
                2,
                DismissDialogAction
            )
            .addAction(
                0,
                R.string.delete,
                0
            ) { dialog: QMUIDialog?, index: Int ->
                dialog?.dismiss()
                if (NetworkUtils.isNetworkConnected()) {
                    deleteVideo(video, viewObject)
                } else {
                    ToastUtils.showRes(R.string.network_disconnect_hint)
                }
            }
            .create()
        dialog.show()
    }

    private fun deleteVideo(video: Video, viewObject: ViewObject<*>) {
        // The row leaves the adapter at once, whatever the server answers later.
        commonRecyclerLayout.adapter.removeViewObject(viewObject)

        // A placeholder has a random UUID that the server never issued, so deleting it only drops
        // the local mapping.
        if (mPublishList.containsValue(viewObject)) {
            // filterValues returns a new map, so the field is reassigned rather than changed in
            // place.
            mPublishList = mPublishList.filterValues { it != viewObject } as HashMap<PublishInfo, ViewObject<*>>
            return
        }

        val videoId = video.videoId
        if (videoId != null) {
            // The request runs on Dispatchers.IO and its result is handled back in lifecycleScope.
            // An exception becomes null and is treated like a non-200 status: only a toast is
            // shown. On success the video is removed from the cache of the signed-in user.
            lifecycleScope.launch {
                val modelBase = try {
                    withContext(Dispatchers.IO) {
                        UserFeedService.instance.deleteVideo(videoId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                if (modelBase != null && (modelBase.status == 200)) {
                    UserServiceProvider.getUserService()?.deleteVideoFromCache(
                        AccountServiceLocator.getAccountService()?.getUser() as UserInfo?, videoId)
                } else {
                    ToastUtils.showRes(R.string.delete_failed)
                }
            }
        }
    }

    /**
     * Fetches the "pub-list" page for mUserId starting at cursor after. A missing data field
     * becomes an empty MyVideoList, so the stream still emits.
     */
    override fun getObservable(): Observable<MyVideoList> {
        return UserFeedService.instance
            .getVideo("pub-list", mUserId, after)
            .doOnNext { modelBase: ModelBase<MyVideoList> -> checkLoadError(modelBase.status) }
            .map { modelBase: ModelBase<MyVideoList> -> modelBase.data ?: MyVideoList() }
    }

    /**
     * Paged results drop videos whose status is not valid; the first page keeps them all. The
     * first page also posts the total count and shows error page 3 only when there are no videos
     * and no pending uploads. The new cursor is stored under userInfo and type "my". For example,
     * 2 pending uploads and 10 videos on the first page return 12 rows, with the pending ones
     * first.
     */
    override fun convertToVoFromRemote(data: Any, isPaging: Boolean): List<ViewObject<*>> {
        val list: MyVideoList = data as MyVideoList
        var videos: List<Video> = list.videos
        if (isPaging) {
            videos = list.videos.filter { it.isStatusValid }
        } else {
            LiveEventBus.get<Long>("publish_count").post(list.total.toLong())
            this.isRequest = false

            if (list.videos.isNullOrEmpty() && mPublishList.isEmpty()) {
                handleErrorPage(3)
            }
        }
        addVideoList(videos, isPaging)
        after = list.after
        UserVideoCache.setVideoListCursor(userInfo, getType(), after)
        val result = convertToVo(videos)
        if (isPaging) {
            return result
        }
        appendViewObject(result)

        return result
    }

    /**
     * Changes the given list in place, so the caller's returned list includes the placeholders.
     * The cast needs convertToVo to produce an ArrayList. Placeholder order follows HashMap
     * iteration, not upload order.
     */
    override fun appendViewObject(list: List<ViewObject<*>>) {
        val publishVoList = arrayListOf<FeedNormalItemViewObject<*>>()
        for (value in mPublishList.values) {
            publishVoList.add(value as FeedNormalItemViewObject<*>)
        }
        (list as ArrayList<ViewObject<*>>).addAll(0, publishVoList)
    }

    /**
     * Finds the upload whose row was tapped and posts it on the "retry_publish" bus, where the
     * observer from onViewCreated passes it to the controller. If no upload matches, nothing
     * happens.
     */
    private fun retryUpload(context: Context, position: Int, video: Video, viewObject: ViewObject<*>) {
        var target: PublishInfo? = null
        for (publishInfo in mPublishList.keys) {
            if (mPublishList[publishInfo] == viewObject) {
                target = publishInfo
                break
            }
        }
        target?.let {
            LiveEventBus.get<PublishInfo>("retry_publish").post(it)
        }
    }

    /**
     * Known uploads only get their progress updated. A new upload gets a placeholder row. If the
     * adapter holds at most one item, the list is replaced by that row alone and the loading state
     * and cursor are refreshed; otherwise the row is inserted at position 0 and the list scrolls
     * to the top after layout.
     */
    fun notifyPublishProgress(progress: Int, publishInfo: PublishInfo) {
        if (this.isPublishInfoExist(publishInfo)) {
            this.notifyPublishVo(publishInfo, progress)
        } else {
            val vo = this.buildViewObject(publishInfo) as FeedNormalItemViewObject<*>
            vo.progress = progress
            this.mPublishList[publishInfo] = vo
            if (this.commonRecyclerLayout.adapter.itemCount <= 1) {
                this.commonRecyclerLayout.adapter.setViewObjects(mutableListOf<ViewObject<*>>(vo), true)
                this.commonRecyclerLayout.setLoadingState(1)
                this.checkAfter()
            } else {
                this.commonRecyclerLayout.adapter.addViewObject(0, vo)
                this.commonRecyclerLayout.post { this.commonRecyclerLayout.scrollToPositionWithOffset(0, 0) }
            }
        }
    }

    /**
     * Builds a local Video from the upload data. It uses a random id, prefers the remote cover URL
     * over the local cover path, reads the duration from the local file, sets status "0", and uses
     * the current user as author.
     */
    private fun buildViewObject(publishInfo: PublishInfo): ViewObject<*> {
        val video = Video()
        video.videoId = UUID.randomUUID().toString()
        video.width = publishInfo.videoWidth
        video.height = publishInfo.videoHeight
        video.createTime = System.currentTimeMillis()
        video.posterUrl = if (!publishInfo.coverUrl.isNullOrEmpty()) publishInfo.coverUrl else publishInfo.coverPath
        video.title = publishInfo.text
        video.duration = MediaScanner.getInstance().queryVideoDuration(this.requireContext(), publishInfo.originalVideoPath)
        video.status = "0"
        video.authorInfo = this.userInfo
        return viewObjectProvider.convert(video, this.requireContext(), this.actionDelegateProvider)
    }

    /**
     * Progress is reset and the result flag set so the row redraws as finished or failed. On
     * success the mapping is dropped and the list is reloaded, so the server's copy takes the
     * place of the placeholder.
     */
    fun notifyPublishResult(publishInfo: PublishInfo, isSuccess: Boolean) {
        if (isPublishInfoExist(publishInfo)) {
            val vo = this.mPublishList[publishInfo]
            vo as FeedNormalItemViewObject<*>
            vo.progress = 0
            vo.publishResult = isSuccess
            val position = commonRecyclerLayout.adapter.indexOfViewObject(vo)
            if (position >= 0) {
                commonRecyclerLayout.adapter.notifyItemChanged(position)
            }

            if (isSuccess) {
                mPublishList.remove(publishInfo)
                getDetailListInfo()
            }
        }
    }

    /**
     * The row is refreshed only if the adapter still holds it; a deleted row gives index -1 and is
     * skipped.
     */
    private fun notifyPublishVo(publishInfo: PublishInfo, progress: Int) {
        val vo = this.mPublishList[publishInfo]
        (vo as FeedNormalItemViewObject<*>).progress = progress

        val position = this.commonRecyclerLayout.adapter.indexOfViewObject(vo)
        if (position >= 0) {
            this.commonRecyclerLayout.adapter.notifyItemChanged(position)
        }
    }

    private fun isPublishInfoExist(publishInfo: PublishInfo): Boolean {
        return this.mPublishList.containsKey(publishInfo)
    }

    /**
     * "my" is also part of the key for the stored list cursor.
     */
    override fun getType(): String {
        return "my"
    }

    /**
     * The callback is removed with the same title key it was added under in onViewCreated.
     */
    override fun onDestroyView() {
        PublishControllerLocator.getController()?.removePublishResultCallback(getFragmentTitle(), publishCallback)
        super.onDestroyView()
    }

    /**
     * One shared listener serves every cancel action.
     */
    private object DismissDialogAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }
}
