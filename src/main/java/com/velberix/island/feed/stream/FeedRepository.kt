/*
 * Pages through the user's watch history from the server and mirrors the loaded videos into the
 * "history_list" preference. historyId is the shared cursor: the typed loadPage clears it and
 * fetches the first page, handleResponse stores the next cursor the server returns, and the
 * untyped loadPage continues from it. Each response is status-checked, unwrapped, then passed to
 * HistoryListMerger, which fills missing endpoints and replaces or extends the stored list.
 */
package com.velberix.island.feed.stream

import android.content.Context
import androidx.core.util.Pair
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.error.ApiException.ApiErrorType
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.export.model.Recommend
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.Observable
import io.reactivex.functions.Function

class FeedRepository(private val context: Context) : PageLoader {
    /**
     * Cursor sent to getVideoHistory; empty requests the first page through the typed loadPage,
     * and means no pages are left in the untyped one.
     */
    var historyId = ""
        set(value) {
            field = value
        }

    /**
     * Clearing the cursor restarts from the first page, so the merger overwrites the stored
     * history instead of appending.
     */
    override fun loadPage(refresh: Boolean, type: LoadType?): Observable<Pair<Int, FeedPage<Any>>> {
        historyId = ""
        return loadVideoHistory()
    }

    override fun loadPage(refresh: Boolean): Observable<Pair<Int, FeedPage<Any>>> {
        // For example, once the server answers with an empty after, every later call returns an
        // empty page without a request.
        return if (historyId.isEmpty()) {
            // No cursor left: answer with an empty page.
            val list = ArrayList<Any>()
            return Observable.just(Pair.create(2, FeedPage<Any>(list)))
        } else {
            loadVideoHistory()
        }
    }

    private fun loadVideoHistory(): Observable<Pair<Int, FeedPage<Any>>> {
        // Read before the request, so it reflects the cursor this page was fetched with, not the
        // one handleResponse writes.
        val hasHistory = historyId.isNotEmpty()
        // handleResponse runs before the mappers, so a non-200 status errors the stream before
        // data is read, and the cursor advances before merging.
        return FeedApi.getApi()
            .getVideoHistory(historyId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnNext { base -> handleResponse(base) }
            .map(HistoryDataExtractor)
            .map(HistoryListMerger(hasHistory))
    }

    object HistoryDataExtractor : Function<ModelBase<Recommend>, Recommend> {
        override fun apply(t: ModelBase<Recommend>): Recommend {
            return extractData(t)
        }

        private fun extractData(base: ModelBase<Recommend>): Recommend = base.data
    }

    // Fills missing endpoints and stores the loaded page in the local history list.
    class HistoryListMerger(private val hasHistory: Boolean) : Function<Recommend, Pair<Int, FeedPage<Any>>> {
        override fun apply(t: Recommend): Pair<Int, FeedPage<Any>> {
            return mergeHistory(t)
        }

        private fun mergeHistory(recommend: Recommend): Pair<Int, FeedPage<Any>> {
            recommend.videoList.forEach { video ->
                if (video.endpoint <= 0) {
                    video.endpoint = VideoItemCache.getEndpointById(video.videoId!!)
                }
            }
            // An empty page leaves the stored history untouched.
            if (recommend.videoList.isNotEmpty()) {
                if (hasHistory) {
                    // A follow-on page is appended after the saved videos, so the stored list
                    // grows in load order.
                    val historyFeedList = FeedPreferences.getVideos("history_list")
                    val feedList = historyFeedList?.toMutableList() ?: ArrayList()
                    feedList.addAll(recommend.videoList)
                    FeedPreferences.saveVideos("history_list", feedList.toList())
                } else {
                    FeedPreferences.saveVideos("history_list", recommend.videoList.toList())
                }
            }
            return Pair.create(2, FeedPage<Any>(recommend.videoList))
        }
    }

    private fun handleResponse(base: ModelBase<Recommend>) {
        if (base.status == 200) {
            historyId = base.data.after
        } else {
            val message = base.status
            val exception = ApiException(ApiErrorType.STATUS,
                "request status error. , status=$message",
                base.url,
                GsonUtils.toJson(base))
            // Marked handled, but it is still thrown and reaches subscribers as an error.
            exception.setHandled(true)
            throw exception
        }
    }

    override fun getCacheTime(): Long = 0L

}
