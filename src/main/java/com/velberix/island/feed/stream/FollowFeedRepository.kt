/*
 * Builds the pages of the follow feed as RxJava observables, each one paired with 2 and holding a
 * FeedPage. A remote or combined load rebuilds the first page. For a logged-in account it zips the
 * follow list, island list, focus videos and recommended users into one mixed list. Otherwise it
 * shows a hint plus recommended users. focusVideoKey is the paging cursor that the methods share:
 * buildFollowData clears it, fetchFocusVideos advances it after each successful response, and the
 * one-argument loadPage fetches the next video page from it.
 */
package com.velberix.island.feed.stream

import android.content.Context
import androidx.core.util.Pair
import com.velberix.island.feed.R
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.model.EmptyModel
import com.velberix.island.user.export.model.FocusDataEntity
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.RecordsModel
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.xiaomi.bn.utils.coreutils.GsonUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

class FollowFeedRepository(val context: Context) : PageLoader {
    /**
     * Paging cursor for focus videos, copied from data.data.after of each response with status
     * 200. While it is null or empty, the one-argument loadPage returns an empty page without
     * making a request.
     */
    var focusVideoKey: String? = null

    override fun getCacheTime(): Long = 0

    override fun loadPage(
        refresh: Boolean,
        loadType: InfoStreamContract.LoadType
    ): Observable<Pair<Int, FeedPage<Any>>> {
        // The filter drops a load type that is not remote or both, so the observable completes
        // with no page and buildFollowData is never called.
        return Observable.just(loadType)
            .filter(LoadTypePredicate)
            .flatMap {
                buildFollowData()
            }
    }

    override fun loadPage(refresh: Boolean): Observable<Pair<Int, FeedPage<Any>>> {
        // No cursor is held here before any successful video fetch, or when the last response
        // carried no after value.
        return if (focusVideoKey.isNullOrEmpty()) {
            Observable.just(Pair.create(2, FeedPage(mutableListOf<Any>())))
        } else {
            // VideoPairMapper turns the next page into a list of videos only, with no follow
            // header or hints.
            this.fetchFocusVideos()
                .subscribeOn(Schedulers.io())
                .map(VideoPairMapper)
        }
    }

    /** Only remote or combined loads rebuild the follow feed. */
    object LoadTypePredicate : Predicate<InfoStreamContract.LoadType> {
        override fun test(loadType: InfoStreamContract.LoadType): Boolean {
            return isRemoteOrBoth(loadType)
        }

        private fun isRemoteOrBoth(type: InfoStreamContract.LoadType): Boolean {
            // TYPE_BOTH and TYPE_REMOTE are the only types that pass.
            val result = when (type) {
                InfoStreamContract.LoadType.TYPE_BOTH, InfoStreamContract.LoadType.TYPE_REMOTE -> true
                else -> false
            }
            return result
        }
    }

    private fun buildFollowData(): Observable<Pair<Int, FeedPage<Any>>> {
        // The reset has to come before fetchFocusVideos, because that call reads focusVideoKey
        // when the observable is built, not when it is subscribed. Clearing it first makes the
        // rebuilt feed start from the first video page.
        this.focusVideoKey = null

        val relationDataObservable = fetchFollowList()
        val userIslandDataObservable = fetchIslandList()
        val videosDataObservable = fetchFocusVideos()
        val recommendObservable = fetchRecUsers()

        if (AccountServiceLocator.getAccountService()?.isLogin() == true) {
            // zip waits for one item from each of the four sources and combines them in argument
            // order through DataEntityCombiner.
            return Observable.zip(
                relationDataObservable,
                userIslandDataObservable,
                videosDataObservable,
                recommendObservable,
                DataEntityCombiner
            )
                .subscribeOn(Schedulers.io())
                .map {
                    val feedList = ArrayList<Any>()
                    val hasFollow = it.recommend.isHasFollow
                    val isIslandEmpty = it.islandData.islandList.isEmpty()
                    val isVideoEmpty = it.recommend.videoList.isNullOrEmpty()
                    val isRecommendEmpty = it.userInfo.records.isNullOrEmpty()

                    // The follow and island header is always the first item, whichever branch
                    // follows.
                    feedList.add(FocusDataEntity(it.friendData, it.islandData))
                    // For example, with no follow, an empty island list, no videos and 3
                    // recommended users, the page becomes header, EmptyModel with
                    // no_follow_data_hint, the recommend_for_you heading, then the 3 users, 6
                    // items in all.
                    if (!isVideoEmpty) {
                        feedList.addAll(it.recommend.videoList)
                    } else if (!hasFollow) {
                        val text = context.getString(
                            if (isIslandEmpty) R.string.no_follow_data_hint
                            else R.string.no_follow_people_hint
                        )
                        feedList.add(EmptyModel(text, false, true))

                        // map returns the same record objects after setting extraFlags to 1 on
                        // each. takeIf gives null for an empty list, so neither the heading nor
                        // any users are added.
                        val records = it.userInfo.records.map { record ->
                            record.extraFlags = 1
                            record
                        }.toList().takeIf { r -> r.isNotEmpty() }
                        records?.run {
                            feedList.add(context.getString(R.string.recommend_for_you))
                            feedList.addAll(records)
                        }
                    } else {
                        // This case means the account follows someone but no videos came back. The
                        // EmptyModel here gets false as its last argument, while the no-follow
                        // hint above gets true.
                        val text = context.getString(R.string.no_follow_video_hint)
                        feedList.add(EmptyModel(text, false, false))
                    }
                    Pair.create(2, FeedPage(feedList))
                }
        }

        // This is the logged-out path. It skips the follow, island and video sources and starts
        // the list with the no-follow hint.
        val feedList = arrayListOf<Any>()
        val text = context.getString(R.string.no_follow_data_hint)
        feedList.add(EmptyModel(text, false, true))
        // When no user service is available, the recommend observable is null and the page holds
        // only the hint, emitted through buildFakeObservable.
        return (recommendObservable?.run {
            subscribeOn(Schedulers.io())
                .map {
                    if (it.records.isNotEmpty()) {
                        feedList.add(context.getString(R.string.recommend_for_you))
                        feedList.addAll(it.records.map { record ->
                            record.extraFlags = 1
                            record
                        }.toList())
                    }
                    Pair.create(2, FeedPage(feedList))
                }
        } ?: buildFakeObservable(feedList))
    }

    private fun buildFakeObservable(feedList: ArrayList<Any>): Observable<Pair<Int, FeedPage<Any>>> =
        Observable.create(ListEmitter(feedList))

    /**
     * On each subscription it emits the same list as a single page and then completes, all
     * synchronously.
     */
    private class ListEmitter(private val list: ArrayList<Any>) : ObservableOnSubscribe<Pair<Int, FeedPage<Any>>> {
        override fun subscribe(emitter: ObservableEmitter<Pair<Int, FeedPage<Any>>>) {
            emitter.onNext(Pair.create(2, FeedPage(list)))
            emitter.onComplete()
        }
    }

    /**
     * The follow and island lists are zipped into one FocusDataEntity. This leaves focusVideoKey
     * untouched.
     */
    fun fetchFriendIslandData(): Observable<FocusDataEntity> {
        val relationDataObservable = this.fetchFollowList()
        val userIslandObservable = this.fetchIslandList()
        return Observable.zip(
            relationDataObservable,
            userIslandObservable,
            FriendIslandPairer
        )
            .subscribeOn(Schedulers.io())
            .map(FocusDataEntityMapper)
    }

    /**
     * Returns null when UserServiceProvider has no user service.
     */
    fun fetchIslandList(): Observable<UserIslandData>? {
        return UserServiceProvider.getUserService()?.getUserIslandList(
            BaseTypeUtils.ensureString(
                AccountServiceLocator.getAccountService()?.getUser()?.userId
            ), ""
        )
    }

    private fun fetchFollowList(): Observable<UserRelationData>? {
        return UserServiceProvider.getUserService()?.getFollowList(
            BaseTypeUtils.ensureString(
                AccountServiceLocator.getAccountService()?.getUser()?.userId
            )
        )
    }

    private fun fetchRecUsers(): Observable<RecordsModel<UserInfo>>? {
        return UserServiceProvider.getUserService()?.getRecUserObservable()
    }

    /**
     * A response with any status other than 200 throws a retryable ApiException inside doOnNext,
     * which reaches subscribers as onError and leaves the cursor unchanged. Only a 200 response
     * moves the cursor forward.
     */
    private fun fetchFocusVideos(): Observable<Recommend> =
        FeedApi.getApi().getFocusVideoList(focusVideoKey)
            .subscribeOn(Schedulers.io())
            .doOnNext { data ->
                if (data.status == 200) {
                    this.focusVideoKey = data.data.after
                } else {
                    val exception = ApiException(
                        ApiException.ApiErrorType.STATUS,
                        "request status error. , status=${data.status}",
                        data.url, GsonUtils.toJson(data)
                    )
                    exception.setRetryable(true)
                    throw exception
                }
            }
            .map(VideoListDecorator)

    /**
     * Holds one result from each source zipped in buildFollowData.
     */
    data class DataEntity(
        val friendData: UserRelationData,
        val islandData: UserIslandData,
        val recommend: Recommend,
        val userInfo: RecordsModel<UserInfo>
    )

    private object DataEntityCombiner :
            Function4<UserRelationData, UserIslandData, Recommend, RecordsModel<UserInfo>, DataEntity> {
        override fun apply(
            t1: UserRelationData,
            t2: UserIslandData,
            t3: Recommend,
            t4: RecordsModel<UserInfo>
        ): DataEntity {
            return DataEntity(t1, t2, t3, t4)
        }
    }

    private object FriendIslandPairer : BiFunction<UserRelationData, UserIslandData, Pair<UserRelationData, UserIslandData>> {
        override fun apply(t1: UserRelationData, t2: UserIslandData): Pair<UserRelationData, UserIslandData> {
            return Pair(t1, t2)
        }

    }

    private object FocusDataEntityMapper :
            Function<Pair<UserRelationData, UserIslandData>, FocusDataEntity> {
        override fun apply(t: Pair<UserRelationData, UserIslandData>): FocusDataEntity {
            return FocusDataEntity(t.first, t.second)
        }
    }

    private object VideoListDecorator : Function<ModelBase<Recommend>, Recommend> {
        override fun apply(t: ModelBase<Recommend>): Recommend {
            return doDecorate(t)
        }

        private fun doDecorate(base: ModelBase<Recommend>): Recommend {
            // Fill in a cached endpoint for videos that do not carry one yet
            for (video in base.data.videoList) {
                // A video that already has a positive endpoint keeps it. Only a video with zero or
                // less gets a value from VideoItemCache.
                if (video.endpoint > 0) {
                    continue
                }
                val endpoint = VideoItemCache.getEndpointById(video.videoId!!)
                video.endpoint = endpoint
            }

            // Returns the inner Recommend only, without the wrapper. Its status was already
            // checked in doOnNext.
            return base.data
        }
    }

    private object VideoPairMapper : Function<Recommend, Pair<Int, FeedPage<Any>>> {
        override fun apply(t: Recommend): Pair<Int, FeedPage<Any>> {
            return doDecorate(t)
        }

        private fun doDecorate(t: Recommend): Pair<Int, FeedPage<Any>> {
            // On the paging path these videos have already been through VideoListDecorator. This
            // loop therefore looks up only those still lacking a positive endpoint.
            for (video in t.videoList) {
                if (video.endpoint > 0) {
                    continue
                }
                val endpoint = VideoItemCache.getEndpointById(video.videoId!!)
                video.endpoint = endpoint
            }

            return Pair.create(2, FeedPage(t.videoList))
        }
    }
}
