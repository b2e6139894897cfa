/*
 * Supplies video feed pages for a card feed from a local source, a remote recommendation source,
 * or both in sequence, and separately loads one island's video list. Each feed load builds a fresh
 * IslandFeedRepository from the application context. Remote results arrive as Recommend objects
 * and are wrapped into a FeedPage; local results arrive as pairs whose second element is cast to a
 * page. The island path runs a blocking API call on the IO scheduler, stamps every returned video
 * with the island info, and then emits the tag id paired with the videos.
 */
package com.velberix.island.feed.cardfeed

import android.content.Context
import androidx.core.util.Pair
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.IslandFeedRepository
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking

class CardFeedRepository {
    fun loadFeed(
        loadMore: Boolean,
        loadType: InfoStreamContract.LoadType
    ): Observable<FeedPage<Video>> {
        // Any load type other than remote or local takes the combined path.
        return when (loadType) {
            LoadType.TYPE_REMOTE -> loadFromRemote(loadMore)
            LoadType.TYPE_LOCAL -> loadFromLocal(loadMore)
            else -> {
                // concat subscribes to the remote load only after the local one completes, so
                // local pages are always emitted first and a local error stops the remote load
                // from starting.
                Observable.concat(loadFromLocal(loadMore), loadFromRemote(loadMore))
            }
        }
    }

    private fun loadFromRemote(loadMore: Boolean): Observable<FeedPage<Video>> {
        val context: Context = ApplicationStatus.getApplicationContext()
        return IslandFeedRepository(context)
            .loadRecommendVideos(loadMore)
            .map(VideoListMapper)
    }

    private fun loadFromLocal(loadMore: Boolean): Observable<FeedPage<Video>> {
        val context: Context = ApplicationStatus.getApplicationContext()
        return IslandFeedRepository(context)
            .loadLocalFeed()
            .map(PairListExtractor)
    }

    /**
     * The Int in the pair is ignored. Because of type erasure the cast checks only that the second
     * element is a FeedPage, not what its elements are.
     */
    object PairListExtractor : Function<Pair<Int, FeedPage<Any>>, FeedPage<Video>?> {
        override fun apply(pair: Pair<Int, FeedPage<Any>>): FeedPage<Video>? {
            return extractFeedList(pair)
        }

        @Suppress("UNCHECKED_CAST")
        fun extractFeedList(pair: Pair<Int, FeedPage<Any>>): FeedPage<Video>? {
            return pair.second as? FeedPage<Video>
        }
    }

    object VideoListMapper : Function<Recommend, FeedPage<Video>> {
        override fun apply(recommend: Recommend): FeedPage<Video> {
            return toVideoList(recommend)
        }

        fun toVideoList(recommend: Recommend): FeedPage<Video> {
            return FeedPage(recommend.videoList)
        }
    }

    /**
     * The incoming string exists only to trigger the call and is never read.
     */
    class IslandFeedFetcher(private val islandInfo: IslandInfo) :
        Function<String, ModelBase<Recommend>> {
        override fun apply(ignore: String): ModelBase<Recommend> {
            return fetchIslandFeed(ignore)
        }

        fun fetchIslandFeed(ignore: String): ModelBase<Recommend> {
            // runBlocking holds the calling thread, which is the IO thread in loadIslandFeed,
            // until the suspend API call returns. A null tagId or tagName is sent as an empty
            // string.
            return runBlocking {
                FeedApi.getApi().getIslandVideoList(
                    islandInfo.tagId ?: "",
                    islandInfo.tagName ?: "",
                    true
                )
            }
        }
    }

    class IslandInfoAttacher(private val islandInfo: IslandInfo) :
        Function<ModelBase<Recommend>, ModelBase<Recommend>> {
        override fun apply(recommendModelBase: ModelBase<Recommend>): ModelBase<Recommend> {
            return attachIslandInfo(recommendModelBase)
        }

        /**
         * Mutates the videos in place and returns the same model, so it must run before
         * IslandVideoPairMapper for the emitted videos to carry island info.
         */
        fun attachIslandInfo(recommendModelBase: ModelBase<Recommend>): ModelBase<Recommend> {
            for (video in recommendModelBase.data.videoList) {
                video.islandInfo = islandInfo
            }
            return recommendModelBase
        }
    }

    class IslandVideoPairMapper(private val islandInfo: IslandInfo) :
        Function<ModelBase<Recommend>, Pair<String?, List<Video>>> {
        override fun apply(it: ModelBase<Recommend>): Pair<String?, List<Video>> {
            return pairWithIslandName(it)
        }

        /**
         * The first element is null whenever the island has no tagId.
         */
        fun pairWithIslandName(it: ModelBase<Recommend>): Pair<String?, List<Video>> {
            return Pair(islandInfo.tagId, it.data.videoList)
        }
    }

    fun loadIslandFeed(islandInfo: IslandInfo): Observable<Pair<String?, List<Video>>> {
        // subscribeOn places the single emission and every following map on an IO thread. With no
        // observeOn, subscribers also receive the result there.
        return Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(IslandFeedFetcher(islandInfo))
            .map(IslandInfoAttacher(islandInfo))
            .map(IslandVideoPairMapper(islandInfo))
    }
}
