/*
 * Holds the recommend feed state in memory. It is loaded from FeedPreferences under
 * "recommend_list" on first access and saved back there whenever it changes. loadRecommendList
 * runs an Rx chain: it fetches on the io scheduler, maps the result through VideoListMapper (which
 * queues a cache save via appendVideos and VideoListSaver), then hands the list to PlaylistUpdater
 * on the main thread. fetchRecommendList wraps a coroutine request as a suspend call.
 */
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
         * Outside code can only change the state through replaceCachedList or the setters below,
         * and each of them also saves it.
         */
        private set

    internal fun replaceCachedList(state: FeedState) {
        cachedList = state
        // This saves under the same key the initializer reads back, so the stored copy matches
        // memory.
        FeedPreferences.saveVideosStatus("recommend_list", state)
    }

    /**
     * The list reaches PlaylistUpdater on the main thread, and errors go to ErrorLogger. The
     * subscription is disposed when scopeProvider's scope ends.
     */
    fun loadRecommendList(scopeProvider: ScopeProvider) {
        IslandFeedRepository(ApplicationStatus.getApplicationContext())
            .loadRecommendVideos(false)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map(VideoListMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(PlaylistUpdater, ErrorLogger)
    }

    fun getVideoList(): List<Video> {
        // When nothing is cached, this returns a new empty list each time, so adding to it leaves
        // the cache unchanged.
        return cachedList.videos ?: mutableListOf()
    }

    fun appendVideos(videoList: ArrayList<Video>, index:Int = 0) {
        // The empty string only triggers VideoListSaver on the io scheduler, so the save runs off
        // the caller's thread. The value itself is ignored.
        io.reactivex.Observable.just("")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map(VideoListSaver(videoList, index))
            .subscribe()
    }

    fun setCurrentIndex(index: Int) {
        // count stores the current index. It is changed in place on the shared state and then
        // saved.
        cachedList.count = index
        FeedPreferences.saveVideosStatus("recommend_list", cachedList)
    }

    fun getCurrentIndex(): Int {
        return cachedList.count
    }

    fun setHasMore(hasMore: Boolean) {
        cachedList.hasMore = hasMore
        FeedPreferences.saveVideosStatus("recommend_list", cachedList)
    }

    fun hasMore(): Boolean {
        return cachedList.hasMore
    }

    /**
     * The request runs in a GlobalScope coroutine on the main dispatcher, and its nullable result
     * resumes the caller.
     */
    suspend fun fetchRecommendList(
        sourceId: String,
        sourceContent: String,
        isRefresh: Boolean
    ): ModelBase<Recommend>? = suspendCancellableCoroutine { continuation ->
        GlobalScope.launch(Dispatchers.Main) {
            val result = requestModel {
                // A refresh sends historyDedup = false, so the island's videos start over.
                FeedApi.getApi().getIslandVideoList(sourceId, sourceContent, dedup = !isRefresh)
            }
            continuation.resume(result)
        }
    }
}
