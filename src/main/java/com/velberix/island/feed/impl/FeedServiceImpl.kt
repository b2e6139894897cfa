/*
 * FeedServiceImpl implements FeedService by passing fragment classes, comment dialogs, favorites
 * and recommendation loading to feed module components, and by recording video play positions.
 * saveVideoPlayStatus writes one entry to VideoItemCache on the io scheduler and uploads it when
 * an account service reports a login. syncVideoPlayStatus reads all cached entries on the io
 * scheduler and uploads them. Both uploads go through syncVideo, which splits the list into
 * batches of AppPrefs.getVideoSyncCount entries, serializes each batch with Gson and merges the
 * resulting FeedApi requests, ignoring results and printing errors.
 */
package com.velberix.island.feed.impl

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.comment.CommentPoster
import com.velberix.island.feed.comment.ui.VideoCommentFragment
import com.velberix.island.feed.component.favorite.action.FavoriteAction
import com.velberix.island.feed.export.CommentVideoFragmentDelegate
import com.velberix.island.feed.export.FeedService
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.follow.FollowFeedFragment
import com.velberix.island.feed.fragment.ChannelFeedFragment2
import com.velberix.island.feed.fragment.FeedCombinedFragment
import com.velberix.island.feed.stream.RecommendRepository
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.database.entity.VideoItemEntity
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.uber.autodispose.ScopeProvider
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class FeedServiceImpl : FeedService {

    override fun getFeedFragment(): Class<out BaseFragment2> =
        FeedCombinedFragment::class.java

    /**
     * Does nothing when fragment is null or is not a ChannelFeedFragment2, so the caller cannot
     * tell whether the listener was attached.
     */
    fun feedFragmentLoadWithListener(fragment: Fragment?,
                                     listener: InfoStreamContract.InfoStreamListener,
                                     loadType: InfoStreamContract.LoadType) {
        fragment?.let {
            (it as? ChannelFeedFragment2)?.loadWithListener(listener, loadType)
        }
    }

    /**
     * Pairs with feedFragmentLoadWithListener and takes the same fragment and listener; it is
     * equally a silent no-op for other fragment types.
     */
    fun feedFragmentRemoveLoadListener(fragment: Fragment?, listener: InfoStreamContract.InfoStreamListener) {
        fragment?.let {
            (it as? ChannelFeedFragment2)?.removeLoadListener(listener)
        }
    }

    override fun getFollowFeedFragment(): Class<out BaseFragment2> =
        FollowFeedFragment::class.java

    /**
     * Returns a new VideoCommentFragment on every call, so callers do not share a delegate.
     */
    override fun getCommentVideoFragmentDelegate(): CommentVideoFragmentDelegate {
        return VideoCommentFragment();
    }

    override fun showCommentInputDialog(context: Context, userName: String, videoId: String, commentId: String, extParams: Any?,
                                        lifecycleProvider: ScopeProvider, requestCode: Int, callback: ((text: String, extra: Any?, success: Boolean) -> Unit)?): Dialog? {
        // A fresh CommentPoster is made per call; the returned Dialog and the callback come from
        // its showCommentDialog.
        return CommentPoster().showCommentDialog(context, userName, videoId, commentId, extParams, lifecycleProvider, requestCode, callback)
    }

    override fun saveVideoPlayStatus(videoId: String, position: Long) {
        val videoItemEntity = VideoItemEntity(videoId, position, System.currentTimeMillis())
        // The cache write is scheduled but not awaited, so the upload below does not wait for it
        // to finish.
        Schedulers.io().scheduleDirect(SaveVideoTask(videoItemEntity))

        // When the account service is null or the user is logged out, the entry stays only in the
        // local cache until a later syncVideoPlayStatus.
        AccountServiceLocator.accountService?.let {
            if (it.isLogin()) {
                // 仅在已经登录的情况下上传服务器.
                syncVideo(listOf(videoItemEntity))
            }
        }
    }

    override fun syncVideoPlayStatus() {
        // 仅在已经登录的情况下把本地记录同步到服务器
        AccountServiceLocator.accountService?.let {
            if (it.isLogin()) {
                // The cache read runs off the caller's thread, and syncVideo is then called from
                // that io thread.
                Schedulers.io().scheduleDirect(Runnable {
                    var allItems = VideoItemCache.getAllVideoItems()
                    if (allItems.isNotEmpty()) {
                        syncVideo(allItems)
                    }
                })
            }
        }
    }

    private class SaveVideoTask(private val entity: VideoItemEntity) : Runnable {
        override fun run() {
            VideoItemCache.saveVideoItem(entity)
        }
    }

    private fun syncVideo(allItems: List<VideoItemEntity>) {
        // A batch size of zero or less turns uploading off entirely.
        val videoSyncCount: Int = AppPrefs.getVideoSyncCount()
        if (videoSyncCount <= 0 || allItems.isEmpty()) {
            return
        }
        // 按每批 videoSyncCount 条拆分上传
        var subItemList = mutableListOf<List<VideoItemEntity>>()
        if (allItems.isNotEmpty()) {
            if (allItems.size <= videoSyncCount) {
                subItemList.add(allItems)
            } else {
                // Ceiling division: 25 items with a batch size of 10 give 25 / 10 + 1 = 3 batches,
                // while 20 items give exactly 2.
                val count =
                    if (allItems.size % videoSyncCount == 0) allItems
                        .size / videoSyncCount else allItems
                        .size / videoSyncCount + 1
                for (i in 0 until count) {
                    val subList: List<VideoItemEntity>
                    // Every batch except the last is full and the last takes the rest: for 25
                    // items and size 10 the ranges are 0-10, 10-20 and 20-25.
                    subList = if (i < count - 1) allItems
                        .subList(
                            i * videoSyncCount,
                            (i + 1) * videoSyncCount
                        ) else allItems
                        .subList(i * videoSyncCount, allItems.size)
                    subItemList.add(subList)
                }
            }
        }

        val fullWatchList = mutableListOf<Observable<ModelBase<Any>>>()
        for (subList in subItemList) {
            fullWatchList.add(FeedApi.getApi().syncVideoPlayStatus(GsonUtils.toJson(subList)))
        }
        // The batch requests are merged and subscribed on the io scheduler with no disposal scope,
        // so results are not tied to any lifecycle. An error in one batch ends the merged stream.
        Observable.merge(fullWatchList).subscribeOn(Schedulers.io()).subscribe(IgnoreResultConsumer, PrintErrorConsumer)
    }

    override fun clearVideoData() {
        VideoItemCache.clearVideoItems()
    }

    override fun prepareRecVideoList(scopeProvider: ScopeProvider) {
        RecommendRepository.loadRecommendList(scopeProvider)
    }

    /**
     * A non-zero offset comes only from portrait videos (height greater than width) whose
     * verticalOffset differs from 0.5; every other case returns 0.
     */
    override fun getFriendlyVideoOffset(video: Video, containerHeight: Int, containerWidth: Int): Float {
        var offset = 0f
        if (video.height > video.width) {
            if (video.verticalOffset != 0.5f) {

                val containerRatio = containerHeight / containerWidth.toFloat()

                val videoRatio =
                    video.height.toFloat() / video.width.toFloat()
                // Example: container 1080 wide and 1920 high (height/width 1.778), video 720x1440
                // (height/width 2.0), verticalOffset 0.3 gives 0.2 * 2160 = 432.
                offset =
                    (0.5f - video.verticalOffset) * (containerHeight * videoRatio / containerRatio)
                // Half the height by which the poster, scaled to the container width, overflows it:
                // here (2.0 - 1.778) / 2 * 1080 = 120, so 432 is clamped to 120.
                var limit =
                    (videoRatio - containerRatio) / 2 * containerWidth
                // The limit is negative when the video is less tall than the container, so it is
                // flipped to keep the clamp range symmetric around zero.
                if (limit < 0) {
                    limit *= -1
                }
                offset = offset.coerceAtLeast(-1 * limit).coerceAtMost(limit)
            }
        }
        return offset
    }

    override fun favoriteVideo(videoId: String?, authorId: String?, favorite: Boolean, callback: ((success: Boolean) -> Unit)?) {
        FavoriteAction.toggleFavorite(videoId, authorId, favorite, callback)
    }

    /**
     * Casts each batch response to ModelBase and passes it to an empty handler, so the responses
     * are dropped.
     */
    private object IgnoreResultConsumer : Consumer<Any> {
        override fun accept(result: Any?) {
            onSyncSuccess(result as ModelBase<*>)
        }

        private fun onSyncSuccess(result: ModelBase<*>) {
        }
    }

    /**
     * Casts the error to Throwable and prints its stack trace; no retry is made, so the entries
     * stay in the local cache.
     */
    private object PrintErrorConsumer : Consumer<Any> {
        override fun accept(error: Any?) {
            onSyncError(error as Throwable)
        }

        private fun onSyncError(error: Throwable) {
            error.printStackTrace()
        }
    }
}
