package com.velberix.island.feed.stream

import android.content.Context
import androidx.core.util.Pair
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking

/**
 * Pages of the video detail pagers. The first page comes from createObservable, which subclasses
 * override to serve what is already on the device (the saved history, the cached user or island
 * videos, the one video passed in); later pages come from the server by sourceType, each
 * continuing from the cursor the previous page returned.
 */
open class FeedDataSource(val context: Context) : PageLoader {

    enum class FeedSourceType { HISTORY, NONE, FOCUS, USER, ISLAND, RELATED, RECOMMEND }

    var sourceType: FeedSourceType = FeedSourceType.NONE

    /** Cursor of the next page (history, follow and user videos); empty when none is left. */
    var myVideoAfter: String? = null
    var videoType: String? = null
    var userId: String? = null
    var islandInfo: IslandInfo? = null

    /** Number of items delivered so far, kept by the owner. */
    var count: Int = 0
    private var videoId: String = ""
    private val sessionId = java.util.UUID.randomUUID().toString()
    private var pageIndex = 1

    fun setVideoId(videoId: String) {
        this.videoId = videoId
    }

    /** The first page; by default the first server page. */
    open fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> = loadRemotePage()

    override fun loadPage(isInitRefresh: Boolean, loadType: LoadType): Observable<Pair<Int, FeedPage<Any>>> {
        // TYPE_BOTH passes both filters: the first page, then the next one from the server.
        return Observable.concat(
            Observable.just(loadType).filter(LocalFilter).flatMap { createObservable() },
            Observable.just(loadType).filter(RemoteFilter).flatMap { loadRemotePage() })
    }

    override fun loadPage(isInitRefresh: Boolean): Observable<Pair<Int, FeedPage<Any>>> = loadRemotePage()

    /** Always fresh, so a first load reads the local page. */
    override fun getCacheTime(): Long = System.currentTimeMillis()

    private fun loadRemotePage(): Observable<Pair<Int, FeedPage<Any>>> {
        val after = myVideoAfter ?: ""
        return when (sourceType) {
            FeedSourceType.HISTORY -> if (after.isEmpty()) emptyPage() else
                recommendPage(FeedApi.getApi().getVideoHistory(after)).doOnNext { myVideoAfter = it.after }.map { page(it.videoList) }
            FeedSourceType.FOCUS -> if (after.isEmpty()) emptyPage() else
                recommendPage(FeedApi.getApi().getFocusVideoList(after)).doOnNext { myVideoAfter = it.after }.map { page(it.videoList) }
            FeedSourceType.USER -> {
                val service = UserServiceProvider.getUserService()
                if (after.isEmpty() || service == null) emptyPage() else
                    service.getMyVideo(userId ?: "", videoType ?: "", after).subscribeOn(Schedulers.io())
                        .doOnNext { myVideoAfter = it.first }
                        .map { page(it.second.filterIsInstance<Video>()) }
            }
            FeedSourceType.ISLAND -> {
                val island = islandInfo ?: return emptyPage()
                // The island's next videos, leaving out those already served.
                Observable.just("").subscribeOn(Schedulers.io())
                    .map { runBlocking { FeedApi.getApi().getIslandVideoList(island.tagId ?: "", island.tagName ?: "", true) } }
                    .map { checkStatus(it) }
                    .map { recommend -> recommend.videoList.forEach { it.islandInfo = island }; page(recommend.videoList) }
            }
            FeedSourceType.RELATED -> recommendPage(FeedApi.getApi().getRecFavoriteVideoList(videoId))
                // The next page follows on from the last related video.
                .doOnNext { recommend -> recommend.videoList.lastOrNull()?.videoId?.let { videoId = it } }
                .map { page(it.videoList) }
            // Recommended videos, page by page within this source's session.
            FeedSourceType.RECOMMEND -> recommendPage(FeedApi.getApi().getRecommendVideoList(sessionId, pageIndex++, null))
                .map { page(it.videoList) }
            FeedSourceType.NONE -> emptyPage()
        }
    }

    private fun recommendPage(request: Observable<ModelBase<Recommend>>): Observable<Recommend> =
        request.subscribeOn(Schedulers.io()).map { checkStatus(it) }

    private fun checkStatus(base: ModelBase<Recommend>): Recommend {
        if (base.status != 200) {
            throw ApiException(ApiException.ApiErrorType.STATUS,
                "request status error. , status=" + base.status, base.url, GsonUtils.toJson(base))
        }
        return base.data
    }

    private fun page(list: List<Any>): Pair<Int, FeedPage<Any>> = Pair.create(2, FeedPage<Any>(list))

    private fun emptyPage(): Observable<Pair<Int, FeedPage<Any>>> = Observable.just(page(ArrayList()))

    // Accepts load types that read from the local cache.
    object LocalFilter : Predicate<LoadType> {
        override fun test(t: LoadType): Boolean {
            return isLocalOrBoth(t)
        }
        /**
         * TYPE_BOTH passes both this filter and RemoteFilter, so one load of that type goes to
         * both the local and the remote path.
         */
        private fun isLocalOrBoth(type: LoadType): Boolean = type == LoadType.TYPE_BOTH || type == LoadType.TYPE_LOCAL
    }

    // Accepts load types that request from the server.
    object RemoteFilter : Predicate<LoadType> {
        override fun test(t: LoadType): Boolean {
            return isRemoteOrBoth(t)
        }
        private fun isRemoteOrBoth(type: LoadType): Boolean = type == LoadType.TYPE_BOTH || type == LoadType.TYPE_REMOTE
    }
}
