/*
 * Pages through one user's fans or followed users for a feed list and turns each response into a
 * FeedPage paired with 2. Both loadPage overloads go through loadUsers. It calls the fans or
 * follow endpoint with the stored cursor, checks the status, saves the next cursor, writes the
 * total into the cached user info, and clears follow flags for logged-out viewers. UserListMapper
 * then converts the response. nextCursor is the only mutable state: the LoadType overload clears
 * it before each request, while the other overload reuses it.
 */
package com.velberix.island.user.feed

import androidx.core.util.Pair
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.net_service.UserFeedService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Loads the fans or the followed users of a user, page by page.
 * [fansMode] = true  → fetch fans; false → fetch followed users.
 */
class UserListLoader(
    private val fansMode: Boolean,
    private val userId: String
) : PageLoader {

    /**
     * Cursor sent with the next request, starting as null. Only a successful response with a
     * non-empty after value replaces it, so an empty or null after keeps the previous cursor.
     */
    private var nextCursor: String? = null

    /**
     * Reads neither refresh nor loadType. It always clears the cursor first, so the request is
     * sent with a null cursor.
     */
    override fun loadPage(refresh: Boolean, loadType: InfoStreamContract.LoadType?): Observable<Pair<Int, FeedPage<Any>>> {
        PatchProxy.proxy(
            arrayOf<Any?>((if (refresh) 1 else 0).toByte(), loadType),
            this,
            changeQuickRedirect,
            false,
            3601,
            arrayOf<Class<*>>(
                java.lang.Boolean.TYPE,
                InfoStreamContract.LoadType::class.java
            ),
            Observable::class.java
        ).takeIf { it.isSupported }?.let {
            return it.result as Observable<Pair<Int, FeedPage<Any>>>
        }
        nextCursor = null
        return loadUsers(fansMode)
    }

    /**
     * Keeps nextCursor, so the request continues from the last after value that was saved. refresh
     * is not read.
     */
    override fun loadPage(refresh: Boolean): Observable<Pair<Int, FeedPage<Any>>> {
        PatchProxy.proxy(
            arrayOf<Any>((if (refresh) 1 else 0).toByte()),
            this,
            changeQuickRedirect,
            false,
            3603,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE),
            Observable::class.java
        ).takeIf { it.isSupported }?.let {
            return it.result as Observable<Pair<Int, FeedPage<Any>>>
        }
        return loadUsers(fansMode)
    }

    /**
     * The fansMode parameter shadows the property. Both callers pass the property, so it always
     * matches the constructor value.
     */
    private fun loadUsers(fansMode: Boolean): Observable<Pair<Int, FeedPage<Any>>> {
        PatchProxy.proxy(
            arrayOf<Any>((if (fansMode) 1 else 0).toByte()),
            this,
            changeQuickRedirect,
            false,
            3602,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE),
            Observable::class.java
        ).takeIf { it.isSupported }?.let {
            return it.result as Observable<Pair<Int, FeedPage<Any>>>
        }
        // Both endpoints take the same cursor. fansMode picks getFansList; otherwise
        // getFollowList is called.
        val call: Observable<ModelBase<UserRelationData>> = if (fansMode) {
            UserFeedService.getService().getFansList(userId, nextCursor)
        } else {
            UserFeedService.getService().getFollowList(userId, nextCursor)
        }
        return call
            .doOnNext { base ->
                PatchProxy.proxy(
                    arrayOf<Any>(base),
                    this,
                    changeQuickRedirect,
                    false,
                    3604,
                    arrayOf<Class<*>>(ModelBase::class.java),
                    Void.TYPE
                ).takeIf { it.isSupported }?.let { return@doOnNext }
                // Throwing inside doOnNext ends the stream with onError for the subscriber. For
                // such a response, the cursor, counts and follow flags below stay untouched, and
                // the mapper never runs.
                if (base.status != 200) {
                    throw ApiException(
                        ApiException.ApiErrorType.STATUS,
                        "request status error status=${base.status}",
                        base.url,
                        base.msg
                    )
                }
                // Example: after = "p2" makes the next loadPage(refresh) request send "p2", while
                // after = "" or null leaves the old cursor.
                base.data.after.takeIf { !it.isNullOrEmpty() }?.let { nextCursor = it }
                // Update user info counts
                val userInfo = UserVideoCache.findUserInfo(userId)
                if (fansMode) {
                    userInfo?.fansCnt = base.data.total
                } else {
                    userInfo?.focusCnt = base.data.total
                }
                // Logged-out viewers get no follow state
                val accountService = AccountServiceLocator.getAccountService()
                // When no account service is available, this step is skipped and the flags stay as
                // the server sent them. Only a service reporting logged out clears followedBy and
                // follows on every user in the list.
                if (accountService != null && !accountService.isLogin()) {
                    base.data.userList.forEach {
                        it.followedBy = false
                        it.follows = false
                    }
                }
            }
            .map(UserListMapper)
    }

    override fun getCacheTime(): Long = 0L

    companion object {
        /**
         * A single object serves every loader. apply only delegates to mapToPair, which holds the
         * guard and the conversion.
         */
        private object UserListMapper : Function<ModelBase<UserRelationData>, Pair<Int, FeedPage<Any>>> {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            override fun apply(base: ModelBase<UserRelationData>): Pair<Int, FeedPage<Any>> {
                return mapToPair(base)
            }

            fun mapToPair(base: ModelBase<UserRelationData>): Pair<Int, FeedPage<Any>> {
                PatchProxy.proxy(
                    arrayOf<Any>(base),
                    this,
                    changeQuickRedirect,
                    false,
                    3605,
                    arrayOf<Class<*>>(ModelBase::class.java),
                    Pair::class.java
                ).takeIf { it.isSupported }?.let {
                    return it.result as Pair<Int, FeedPage<Any>>
                }
                // The page wraps the response's userList as it is, after the flag changes made in
                // doOnNext. The cursor and the total are not carried into the page.
                val users = base.data.userList
                return Pair(
                    2,
                    FeedPage(users)
                )
            }
        }

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
