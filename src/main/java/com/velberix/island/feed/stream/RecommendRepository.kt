package com.velberix.island.feed.stream

import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.FeedState
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.requestModel
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 推荐视频数据仓库
 */
object RecommendRepository {
    // 内存缓存
    internal var cachedList: FeedState = FeedPreferences.getVideosStatus("recommend_list") ?: FeedState()
        /**
         * Only replaceCachedList swaps the instance; the setters below change it in place and
         * write it back under the same "recommend_list" key.
         */
        private set

    /**
     * Memory and the "recommend_list" preference are updated together, so the state survives a
     * restart.
     */
    internal fun replaceCachedList(state: FeedState) {
        cachedList = state
        FeedPreferences.saveVideosStatus("recommend_list", state)
    }

    /**
     * Fetched videos reach the cache through VideoListMapper as a side effect. The first one is
     * then prepared on the main thread, and AutoDispose drops the result once scopeProvider ends.
     */
    fun loadRecommendList(scopeProvider: ScopeProvider) {
        RecDataSource(ApplicationStatus.getApplicationContext())
            .loadRecommendVideos(saved = false)
            .b(io.reactivex.g.a.b())
            .b(VideoListMapper)
            .a(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(PlaylistUpdater, ErrorLogger)
    }

    fun getVideoList(): List<Video> {
        // A null list gives a new empty list, so adding to it never changes the cache.
        return cachedList.videos ?: mutableListOf()
    }

    /**
     * The given list replaces, not extends, the cached videos, and index becomes the current
     * position.
     */
    fun appendVideos(videoList: ArrayList<Video>, index:Int = 0) {
        io.reactivex.j.b("")
            .b(io.reactivex.g.a.b())
            .b(VideoListSaver(videoList, index))
            .k()
    }

    fun setCurrentIndex(index: Int) {
        // count holds the current position in the list, not its size.
        cachedList.count = index
        FeedPreferences.saveVideosStatus("recommend_list", cachedList)
    }

    fun getCurrentIndex(): Int {
        return cachedList.count
    }

    fun setHasMore(hasMore: Boolean) {
        cachedList.isHasMore = hasMore
        FeedPreferences.saveVideosStatus("recommend_list", cachedList)
    }

    fun hasMore(): Boolean {
        return cachedList.isHasMore
    }

    /**
     * The request runs in GlobalScope, so cancelling the caller does not stop it; a result
     * arriving after cancellation is ignored.
     */
    suspend fun fetchRecommendList(
        sourceId: String,
        sourceContent: String,
        isRefresh: Boolean
    ): ModelBase<Recommend> = suspendCancellableCoroutine { continuation ->
        GlobalScope.launch(Dispatchers.Main) {
            val result = requestModel {
                // A refresh sends loadMore = false.
                FeedApi.provider.getRecommend(sourceId, sourceContent, loadMore = !isRefresh)
            }
            continuation.resume(result)
        }
    }
}
