/*
 * Builds paged feed data from a local video list and from remote island and recommended-video
 * requests. The load-type loadPage concatenates a local page tagged 1 and a remote page tagged 2,
 * so the local page is emitted before the remote requests start. Every loadRecommendVideos call
 * shares pageIndex, sessionId and the cursors, so each call moves the paging state forward.
 * Islands, when present, go ahead of the videos as a single UserIslandData entry.
 */
package com.velberix.island.feed.stream

import android.content.Context
import androidx.core.util.Pair
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserIslandData
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class IslandFeedRepository constructor(context: Context) : PageLoader {

    /**
     * Sent as the page number and incremented on each loadRecommendVideos call when the request is
     * built: the first call sends 1, the next sends 2.
     */
    private var pageIndex: Int = 1
    /**
     * Random for each repository instance and sent with every recommended-video request.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    /**
     * Holds the after value of the last successful video response and is reset at the start of
     * each island-and-video load.
     */
    private var nextCursor: String? = null
    private var requestCursor: String? = null

    private val appContext: Context

    init {
        appContext = context
    }

    /**
     * A branch emits only when loadType selects it. TYPE_BOTH gives the local page and then the
     * remote page, TYPE_LOCAL gives only the local page, and TYPE_REMOTE gives only the remote
     * page. isFirstPage is not read.
     */
    override fun loadPage(isFirstPage: Boolean, loadType: InfoStreamContract.LoadType): Observable<Pair<Int, FeedPage<Any>>>? {
        // Local data is emitted first, then the remote islands and videos
        val observable: Observable<Pair<Int, FeedPage<Any>>>? = Observable.concat(
                Observable.just(loadType)
                        .filter { t: InfoStreamContract.LoadType? ->
                            return@filter t == InfoStreamContract.LoadType.TYPE_BOTH || t == InfoStreamContract.LoadType.TYPE_LOCAL
                        }
                        .flatMap { it ->
                            return@flatMap loadLocalFeed()
                        },

                Observable.just(loadType)
                        .filter { t: InfoStreamContract.LoadType? ->
                            return@filter t == InfoStreamContract.LoadType.TYPE_BOTH || t == InfoStreamContract.LoadType.TYPE_REMOTE
                        }
                        .flatMap { t: InfoStreamContract.LoadType? ->
                            return@flatMap loadIslandsAndVideos()
                        }
        )
        return observable
    }

    override fun loadPage(isFirstPage: Boolean): Observable<Pair<Int, FeedPage<Any>>>? {
        // Passes true whatever isFirstPage is, so no stored cursor is sent and the videos are not
        // saved to FeedPreferences.
        return loadRecommendVideos(true).map<Pair<Int, FeedPage<Any>>> { recommend: Recommend ->
            Pair.create(2, FeedPage(recommend.videoList))
        }
    }

    fun loadIslandList(): Observable<List<IslandInfo>> {
        // A failed request is turned into an empty ModelBase instead of an error, and so into an empty list.
        return FeedApi.getApi()
                .getRecIslandList().onErrorReturn { errorRet: Throwable? -> ModelBase() }
                .map { obj: ModelBase<List<IslandInfo>> -> obj.data ?: emptyList() }
    }

    fun loadRecommendVideos(isFirstPage: Boolean): Observable<Recommend> {

        // The stored id is read here and then blanked on the next line, so it serves one request
        // only.
        requestCursor = if (isFirstPage) null else AppPrefs.getMainRecVideoId()
        AppPrefs.setMainRecVideoId("")
        return FeedApi.getApi()
                .getRecommendVideoList(sessionId, pageIndex++, requestCursor)
                .subscribeOn(Schedulers.io())
                .doOnNext { base: ModelBase<Recommend> ->
                    if (base.status == 200) {
                        setCursor(base.data.after)
                    } else {
                        // A non-200 status becomes a reportable ApiException thrown inside
                        // doOnNext. This ends the stream with an error before map runs.
                        val exception = ApiException(ApiException.ApiErrorType.STATUS,
                                "request status error. , status=" + base.status, base.url,
                                GsonUtils.toJson(base))
                        exception.setReportable(true)
                        throw exception
                    }
                }
                .map { base: ModelBase<Recommend> ->
                    if (!isFirstPage) {
                        if (base.data.videoList != null && !base.data.videoList.isEmpty()) {
                            FeedPreferences.saveVideos("recommend_list", base.data.videoList)
                        }
                    }
                    // Videos with a positive endpoint keep it. All others, including 0, take the
                    // value cached for their videoId.
                    for (video in base.data.videoList.orEmpty()) {
                        if (video.endpoint > 0) {
                            continue
                        }
                        video.endpoint = VideoItemCache.getEndpointById(video.videoId!!)
                    }

                    base.data
                }
    }

    fun setCursor(after: String?) {
        nextCursor = after
    }

    private fun loadIslandsAndVideos(): Observable<Pair<Int, FeedPage<Any>>> {
        nextCursor = null

        val getRecIslandList: Observable<ModelBase<List<IslandInfo>>> = FeedApi.getApi()
                .getRecIslandList()
                .onErrorReturn { errorRet: Throwable? -> ModelBase() }

        // Unlike the island request, this one has no error fallback, so a failed or non-200 video
        // request fails the whole zip.
        val loadRecommendVideos: Observable<Recommend> = loadRecommendVideos(false)


        return Observable.zip(getRecIslandList, loadRecommendVideos,
                { base: ModelBase<List<IslandInfo>>, recommend: Recommend ->
                    Pair(base.data, recommend)
                })
                .subscribeOn(Schedulers.io())
                .map { input: Pair<List<IslandInfo>, Recommend> ->
                    val data: MutableList<Any> = ArrayList()
                    // The island entry is added only for a non-empty list, and the videos follow
                    // it; for example, 3 islands and 10 videos give 11 entries.
                    if (input.first != null) {
                        if (!input.first.isEmpty()) {
                            val islandData = UserIslandData()
                            islandData.islandList = input.first!!
                            data.add(islandData)
                        }
                    }
                    if (null != input.second) {
                        data.addAll(input.second.videoList.orEmpty())
                    }
                    return@map Pair.create(2, FeedPage(data))
                }
    }

    fun loadLocalFeed(): Observable<Pair<Int, FeedPage<Any>>> {
        // Tag 1 marks the local page, while remote pages use 2.
        return Observable.just(Pair(1, FeedPage(RecommendRepository.getVideoList())))
    }

    override fun getCacheTime(): Long {
        // Returns the current time on every call.
        return System.currentTimeMillis()
    }
}
