package com.velberix.island.user.feed

import androidx.core.util.Pair
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import io.reactivex.Observable

/**
 * Loads the islands a user follows, page by page, like UserListLoader does for users: a load with
 * a load type starts from the first page, a plain load goes on from the last cursor.
 */
class UserIslandListSource(private val userId: String) : PageLoader {

    /** Cursor of the next page, from the server's after field; empty asks for the first page. */
    private var nextCursor: String = ""

    override fun loadPage(refresh: Boolean, loadType: InfoStreamContract.LoadType?): Observable<Pair<Int, FeedPage<Any>>> {
        nextCursor = ""
        return loadIslands()
    }

    override fun loadPage(refresh: Boolean): Observable<Pair<Int, FeedPage<Any>>> {
        return loadIslands()
    }

    private fun loadIslands(): Observable<Pair<Int, FeedPage<Any>>> {
        return UserFeedService.getService().getUserIslandList(userId, nextCursor)
            .doOnNext { base: ModelBase<UserIslandData> ->
                // A non-200 response fails the stream and leaves the cursor where it was.
                if (base.status != 200) {
                    throw ApiException(ApiException.ApiErrorType.STATUS, "request status error status=${base.status}", base.url, base.msg)
                }
                base.data.after?.takeIf { it.isNotEmpty() }?.let { nextCursor = it }
            }
            .map { base: ModelBase<UserIslandData> -> Pair(2, FeedPage<Any>(base.data.islandList)) }
    }

    override fun getCacheTime(): Long = 0L
}
