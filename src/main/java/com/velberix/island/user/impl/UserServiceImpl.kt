/*
 * Implements UserService by sending each call to one of three places: UserFeedService network
 * requests, the shared static UserVideoCache and CurrentUserHolder, or AndroidX ViewModel lookup.
 * Observable-returning methods subscribe their request on the IO scheduler and map each ModelBase
 * response through one of the nested Function objects. The island and follow-list streams first
 * pass a Consumer that turns any status other than 200 into an ApiException error. Cache methods
 * adjust the myOffset and collectOffset counters on UserVideoCache alongside their merges and
 * removals. Most methods first ask PatchProxy whether a Robust patch handles the call and, if so,
 * return the patched result. They also bracket their body with AppMethodBeat.i and AppMethodBeat.o
 * calls, using one id per method.
 */
package com.velberix.island.user.impl

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.cache.CurrentUserHolder
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserBridge
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.export.router.UserService
import com.velberix.island.user.export.viewmodels.AbsMineMessageViewModel
import com.velberix.island.user.fragment.MineFragment
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.viewmodels.MineMessageViewModel
import com.velberix.island.user.vo.UserFollowRecItemViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.RecordsModel
import com.galbelix.commonbase.util.requestStatus
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Stateless apart from the companion's redirect field, which the outer instance methods pass to
 * PatchProxy. All other state lives in the static UserVideoCache and CurrentUserHolder.
 */
class UserServiceImpl : UserService {

    /**
     * Maps a video-list response to a pair of the response's after value and its video list. The
     * first element matches the after parameter that getMyVideo accepts, so callers can hand it
     * back for the next request.
     */
    object VideoListExtractor : Function<ModelBase<MyVideoList>, Pair<String, List<Any>>> {

        /**
         * Each nested object keeps its own redirect field, separate from the companion's, so each
         * can be patched independently of the outer class.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Only wraps toPair in trace calls; the patch check is done inside toPair, not here.
         */
        override fun apply(t: ModelBase<MyVideoList>): Pair<String, List<Any>> {
            AppMethodBeat.i(16652)
            val pair = toPair(t)
            AppMethodBeat.o(16652)
            return pair
        }

        fun toPair(t: ModelBase<MyVideoList>): Pair<String, List<Any>> {
            AppMethodBeat.i(16653)
            // When the patch reports the call as supported, its result is cast and returned in
            // place of the body. AppMethodBeat.o must still run on this early exit so that every i
            // call stays matched.
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4121,
                arrayOf<Class<*>>(ModelBase::class.java), Pair::class.java)
            if (result.isSupported) {
                AppMethodBeat.o(16653)
                return result.result as Pair<String, List<Any>>
            }
            // Reads data without a status check. getMyVideo applies no status Consumer before this
            // map, so a non-200 response reaches this line as is.
            val pair = Pair(t.data.after, t.data.videos)
            AppMethodBeat.o(16653)
            return pair
        }
    }

    /**
     * Used with doOnNext in getFollowList. Because it throws, a bad status ends the stream with an
     * error before FollowListExtractor runs.
     */
    object FollowListStatusChecker : Consumer<ModelBase<UserRelationData>> {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(t: ModelBase<UserRelationData>) {
            AppMethodBeat.i(16646)
            checkStatus(t)
            AppMethodBeat.o(16646)
        }

        /**
         * Returns normally only for status 200; any other status throws. For example, status 500
         * produces the message "request status error. , status=500".
         */
        fun checkStatus(t: ModelBase<UserRelationData>) {
            AppMethodBeat.i(16647)
            if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4119,
                    arrayOf<Class<*>>(ModelBase::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(16647)
                return
            }
            if (t.status != 200) {
                // Serialises the whole response, not just its data, so the error carries the full
                // payload along with the request url.
                val responseJson = GsonUtils.toJson(t)
                val error = ApiException(ApiException.ApiErrorType.STATUS, "request status error. , status=${t.status}", t.url, responseJson).apply {
                    isReportable = true
                }
                // The trace exit is recorded before the throw, because nothing after the throw
                // would run.
                AppMethodBeat.o(16647)
                throw error
            }
            AppMethodBeat.o(16647)
        }
    }

    /**
     * Unwraps the data field once FollowListStatusChecker has passed the response.
     */
    object FollowListExtractor : Function<ModelBase<UserRelationData>, UserRelationData> {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun apply(t: ModelBase<UserRelationData>): UserRelationData {
            AppMethodBeat.i(16649)
            val data = extractFollowList(t)
            AppMethodBeat.o(16649)
            return data
        }

        /**
         * Has the same patch-then-body shape as the other extractors, with the cast target set to
         * UserRelationData.
         */
        fun extractFollowList(t: ModelBase<UserRelationData>): UserRelationData {
            AppMethodBeat.i(16650)
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4120,
                arrayOf<Class<*>>(ModelBase::class.java), UserRelationData::class.java)
            if (result.isSupported) {
                AppMethodBeat.o(16650)
                return result.result as UserRelationData
            }
            val data = t.data
            AppMethodBeat.o(16650)
            return data
        }
    }

    /**
     * Same check as FollowListStatusChecker, applied to island-list responses in
     * getUserIslandList, with its own trace ids and patch index.
     */
    object IslandListStatusChecker : Consumer<ModelBase<UserIslandData>> {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun accept(t: ModelBase<UserIslandData>) {
            AppMethodBeat.i(16658)
            checkStatus(t)
            AppMethodBeat.o(16658)
        }

        /**
         * Throws a reportable ApiException for any status other than 200; status 200 returns
         * without effect.
         */
        fun checkStatus(t: ModelBase<UserIslandData>) {
            AppMethodBeat.i(16659)
            if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4123,
                    arrayOf<Class<*>>(ModelBase::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(16659)
                return
            }
            if (t.status != 200) {
                val responseJson = GsonUtils.toJson(t)
                val error = ApiException(ApiException.ApiErrorType.STATUS, "request status error. , status=${t.status}", t.url, responseJson).apply {
                    isReportable = true
                }
                AppMethodBeat.o(16659)
                throw error
            }
            AppMethodBeat.o(16659)
        }
    }

    /**
     * Unwraps data for getUserIslandList, and only after IslandListStatusChecker has let the
     * response through.
     */
    object IslandListExtractor : Function<ModelBase<UserIslandData>, UserIslandData> {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun apply(t: ModelBase<UserIslandData>): UserIslandData {
            AppMethodBeat.i(16661)
            val data = extractIslandList(t)
            AppMethodBeat.o(16661)
            return data
        }

        /**
         * Returns t.data as is; whether it may be null depends on ModelBase.
         */
        fun extractIslandList(t: ModelBase<UserIslandData>): UserIslandData {
            AppMethodBeat.i(16662)
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4124,
                arrayOf<Class<*>>(ModelBase::class.java), UserIslandData::class.java)
            if (result.isSupported) {
                AppMethodBeat.o(16662)
                return result.result as UserIslandData
            }
            val data = t.data
            AppMethodBeat.o(16662)
            return data
        }
    }

    /**
     * Unwraps the records model for getRecUserObservable. No status Consumer runs before it in
     * that chain.
     */
    object RecUserExtractor : Function<ModelBase<RecordsModel<UserInfo>>, RecordsModel<UserInfo>> {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun apply(t: ModelBase<RecordsModel<UserInfo>>): RecordsModel<UserInfo> {
            AppMethodBeat.i(16655)
            val data = extractRecUsers(t)
            AppMethodBeat.o(16655)
            return data
        }

        /**
         * The class passed to PatchProxy is the raw RecordsModel class, while the cast restores
         * the UserInfo type argument.
         */
        fun extractRecUsers(t: ModelBase<RecordsModel<UserInfo>>): RecordsModel<UserInfo> {
            AppMethodBeat.i(16656)
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4122,
                arrayOf<Class<*>>(ModelBase::class.java), RecordsModel::class.java)
            if (result.isSupported) {
                AppMethodBeat.o(16656)
                return result.result as RecordsModel<UserInfo>
            }
            val data = t.data
            AppMethodBeat.o(16656)
            return data
        }
    }

    /**
     * The only override here with neither a patch check nor trace calls; it returns the fragment
     * class, not an instance.
     */
    override fun getMineFragment(): Class<out BaseFragment2> {
        return MineFragment::class.java
    }

    /**
     * Stores the bridge in the static CurrentUserHolder, so the value is shared by every
     * UserServiceImpl instance.
     */
    override fun setCurrentUser(user: UserBridge) {
        AppMethodBeat.i(16621)
        if (PatchProxy.proxy(arrayOf<Any?>(user), this, changeQuickRedirect, false, 4094,
                arrayOf<Class<*>>(UserBridge::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16621)
            return
        }
        CurrentUserHolder.setCurrentUser(user)
        AppMethodBeat.o(16621)
    }

    /**
     * Picks an endpoint by type: "collect" goes to getCollectionList. "my" and "favorite" go to
     * getVideo with "pub-list" and "like-list" respectively. Any other type also goes to getVideo,
     * with an empty sort type.
     */
    override fun getMyVideo(authorId: String, type: String, after: String): Observable<Pair<String, List<Any>>> {
        AppMethodBeat.i(16622)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(authorId, type, after), this, changeQuickRedirect, false, 4095,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16622)
            return result.result as Observable<Pair<String, List<Any>>>
        }
        val observable: Observable<ModelBase<MyVideoList>> = when (type) {
            "collect" -> {
                // The collection endpoint takes no sort type, only the author and the after value.
                UserFeedService.HOLDER.instance.getCollectionList(authorId, after)
            }
            else -> {
                // Own videos and liked videos are served by the same endpoint with different list types
                val sortType = when (type) {
                    "my" -> {
                        "pub-list"
                    }
                    "favorite" -> {
                        "like-list"
                    }
                    else -> {
                        ""
                    }
                }
                UserFeedService.HOLDER.instance.getVideo(sortType, authorId, after)
            }
        }
        // Only subscribeOn is set here; the thread that observes the result is left to the caller.
        val videos = observable.subscribeOn(Schedulers.io())
            .map(VideoListExtractor)
        AppMethodBeat.o(16622)
        return videos
    }

    /**
     * A pure cache read with no network call. Its result depends on what updateVideoCache and
     * insertVideoInfoToCache have merged before.
     */
    override fun getVideoListFromCache(info: UserInfo?, type: String): List<Any> {
        AppMethodBeat.i(16623)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(info, type), this, changeQuickRedirect, false, 4096,
            arrayOf<Class<*>>(UserInfo::class.java, String::class.java), List::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16623)
            return result.result as List<Any>
        }
        val videos = UserVideoCache.getVideos(info, type)
        AppMethodBeat.o(16623)
        return videos
    }

    /**
     * Adjusts a counter and then merges the list. The list is cast to List<Video>, so callers must
     * pass Video items.
     */
    override fun updateVideoCache(info: UserInfo?, position: Int, list: List<Any>?, type: String) {
        AppMethodBeat.i(16624)
        if (PatchProxy.proxy(arrayOf<Any?>(info, position, list, type), this, changeQuickRedirect, false, 4097,
                arrayOf<Class<*>>(UserInfo::class.java, Integer.TYPE, List::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16624)
            return
        }
        // Only a merge at position 0 of the "favorite" list raises collectOffset. For example,
        // three items at position 0 add 3, and a null list adds 0.
        if (position == 0 && type == "favorite") {
            UserVideoCache.collectOffset += list?.size ?: 0
        }
        UserVideoCache.mergeVideos(info, position, list as List<Video>?, type, false)
        AppMethodBeat.o(16624)
    }

    /**
     * Not part of the UserService interface. It stores the after value for the given user and type
     * in the cache.
     */
    fun updateVideoAfter(info: UserInfo?, type: String, after: String?) {
        AppMethodBeat.i(16625)
        if (PatchProxy.proxy(arrayOf<Any?>(info, type, after), this, changeQuickRedirect, false, 4098,
                arrayOf<Class<*>>(UserInfo::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16625)
            return
        }
        UserVideoCache.setVideoListCursor(info, type, after)
        AppMethodBeat.o(16625)
    }

    /**
     * Builds a local Video from the given fields with status "0" and puts it at position 0 of the
     * "my" list. The index argument is not used.
     */
    override fun insertVideoInfoToCache(index: Int, videoId: String?, posterUrl: String?, videoUrl: String?, desc: String?) {
        AppMethodBeat.i(16626)
        if (PatchProxy.proxy(arrayOf<Any?>(index, videoId, posterUrl, videoUrl, desc), this, changeQuickRedirect, false, 4099,
                arrayOf<Class<*>>(Integer.TYPE, String::class.java, String::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16626)
            return
        }
        val video = Video().also {
            it.videoId = videoId
            it.posterUrl = posterUrl
            it.videoUrl = videoUrl
            it.desc = desc
            it.status = "0"
        }
        // Author fields come from the signed-in account. When accountService or its user is null,
        // every author field is left null.
        video.authorInfo = UserInfo().also {
            val user = AccountServiceLocator.accountService?.getUser()
            it.userId = user?.userId
            it.headIcon = user?.avatarUrl
            it.nickname = user?.nickname
        }
        // Raised by one per inserted video, in step with deleteVideoFromCache, which lowers it by
        // one.
        UserVideoCache.myOffset += 1
        UserVideoCache.mergeVideos(video.authorInfo, 0, mutableListOf(video), "my", false)
        AppMethodBeat.o(16626)
    }

    /**
     * Lowers myOffset before removal, whether or not a video with that id is found in the cache.
     */
    override fun deleteVideoFromCache(info: UserInfo?, videoId: String?) {
        AppMethodBeat.i(16627)
        if (PatchProxy.proxy(arrayOf<Any?>(info, videoId), this, changeQuickRedirect, false, 4100,
                arrayOf<Class<*>>(UserInfo::class.java, String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16627)
            return
        }
        UserVideoCache.myOffset -= 1
        UserVideoCache.removeMyVideo(info, videoId)
        AppMethodBeat.o(16627)
    }

    /**
     * Casts the argument to Video, so any other type throws a ClassCastException here.
     */
    override fun updateVideoStatusCache(video: Any) {
        AppMethodBeat.i(16628)
        if (PatchProxy.proxy(arrayOf<Any?>(video), this, changeQuickRedirect, false, 4101,
                arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16628)
            return
        }
        UserVideoCache.updateVideo(video as Video)
        AppMethodBeat.o(16628)
    }

    /**
     * Clears all of UserVideoCache. clearCacheOfMine below clears only the stored user infos.
     */
    override fun clearCache() {
        AppMethodBeat.i(16629)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4102,
                arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(16629)
            return
        }
        UserVideoCache.clearAll()
        AppMethodBeat.o(16629)
    }

    override fun clearCacheOfMine() {
        AppMethodBeat.i(16630)
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4103,
                arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(16630)
            return
        }
        UserVideoCache.clearUserInfos()
        AppMethodBeat.o(16630)
    }

    /**
     * Returns the raw follow or unfollow request. It sets no scheduler and no status check, unlike
     * getUserIslandList and getFollowList.
     */
    override fun followUser(follow: Boolean, userId: String): Observable<ModelBase<JsonObject>> {
        AppMethodBeat.i(16631)
        // The Boolean is passed to the proxy as a byte 1 or 0, while the declared parameter type
        // stays Boolean.TYPE. The same packing is used for every Boolean parameter below.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>((if (follow) 1 else 0).toByte(), userId), this, changeQuickRedirect, false, 4104,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE, String::class.java), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16631)
            return result.result as Observable<ModelBase<JsonObject>>
        }
        val observable = if (follow) {
            UserFeedService.HOLDER.instance.follow(userId)
        } else {
            UserFeedService.HOLDER.instance.unFollow(userId)
        }
        AppMethodBeat.o(16631)
        return observable
    }

    /**
     * The suspend form of followUser, with the branches in reverse order: false calls
     * suspendUnFollow and true calls suspendFollow. A null userId is passed through unchanged.
     */
    override suspend fun suspendFollowUser(follow: Boolean, userId: String?): ModelBase<JsonObject> {
        AppMethodBeat.i(16632)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>((if (follow) 1 else 0).toByte(), userId), this, changeQuickRedirect, false, 4105,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE, String::class.java), Any::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16632)
            return result.result as ModelBase<JsonObject>
        }
        val response = if (!follow) {
            UserFeedService.HOLDER.instance.suspendUnFollow(userId)
        } else {
            UserFeedService.HOLDER.instance.suspendFollow(userId)
        }
        AppMethodBeat.o(16632)
        return response
    }

    /**
     * Looks up the user only in UserVideoCache and makes no network request.
     */
    override fun getUserInfo(userId: String?): UserInfo? {
        AppMethodBeat.i(16633)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(userId), this, changeQuickRedirect, false, 4106,
            arrayOf<Class<*>>(String::class.java), UserInfo::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16633)
            return result.result as UserInfo
        }
        val info = UserVideoCache.findUserInfo(userId)
        AppMethodBeat.o(16633)
        return info
    }

    override fun getMessageViewModel(viewModelStoreOwner: ViewModelStoreOwner): AbsMineMessageViewModel {
        AppMethodBeat.i(16634)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(viewModelStoreOwner), this, changeQuickRedirect, false, 4107,
            arrayOf<Class<*>>(ViewModelStoreOwner::class.java), AbsMineMessageViewModel::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16634)
            return result.result as AbsMineMessageViewModel
        }
        // ViewModelProvider returns the same MineMessageViewModel for repeated calls with the same
        // owner, so state is shared within that owner's scope.
        val viewModel: AbsMineMessageViewModel = ViewModelProvider(viewModelStoreOwner).get(MineMessageViewModel::class.java)
        AppMethodBeat.o(16634)
        return viewModel
    }

    /**
     * Wraps collect or uncollect in requestStatus, whose pair is returned as is. A null videoId is
     * replaced by an empty string before the call.
     */
    override suspend fun collectVideo(collect: Boolean, videoId: String?): Pair<Boolean, String?> {
        AppMethodBeat.i(16635)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>((if (collect) 1 else 0).toByte(), videoId), this, changeQuickRedirect, false, 4108,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE, String::class.java), Any::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16635)
            return result.result as Pair<Boolean, String?>
        }
        val status = requestStatus {
            if (!collect) {
                UserFeedService.HOLDER.instance.unCollect(videoId ?: "")
            } else {
                UserFeedService.HOLDER.instance.collect(videoId ?: "")
            }
        }
        AppMethodBeat.o(16635)
        return status
    }

    /**
     * Sends the hide flag through requestStatus and returns the pair that requestStatus builds.
     */
    override suspend fun hideCollection(hide: Boolean): Pair<Boolean, String?> {
        AppMethodBeat.i(16636)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>((if (hide) 1 else 0).toByte()), this, changeQuickRedirect, false, 4109,
            arrayOf<Class<*>>(java.lang.Boolean.TYPE), Any::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16636)
            return result.result as Pair<Boolean, String?>
        }
        val status = requestStatus {
            UserFeedService.HOLDER.instance.hideCollection(hide)
        }
        AppMethodBeat.o(16636)
        return status
    }

    override fun getUserIslandList(userId: String, after: String): Observable<UserIslandData> {
        AppMethodBeat.i(16637)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(userId, after), this, changeQuickRedirect, false, 4110,
            arrayOf<Class<*>>(String::class.java, String::class.java), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16637)
            return result.result as Observable<UserIslandData>
        }
        // The order matters: the status check runs on each emission before the map, so
        // IslandListExtractor only ever sees status-200 responses, and other statuses surface as
        // onError.
        val islands = UserFeedService.HOLDER.instance.getUserIslandList(userId, after)
            .subscribeOn(Schedulers.io())
            .doOnNext(IslandListStatusChecker)
            .map(IslandListExtractor)
        AppMethodBeat.o(16637)
        return islands
    }

    /**
     * Takes no cursor: every call sends null and 20 as fixed arguments to getFollowList.
     */
    override fun getFollowList(userId: String): Observable<UserRelationData> {
        AppMethodBeat.i(16638)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(userId), this, changeQuickRedirect, false, 4111,
            arrayOf<Class<*>>(String::class.java), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16638)
            return result.result as Observable<UserRelationData>
        }
        // Uses the same check-then-unwrap chain as getUserIslandList, with FollowListStatusChecker
        // throwing on any status other than 200.
        val follows = UserFeedService.HOLDER.instance.getFollowList(userId, null, 20)
            .subscribeOn(Schedulers.io())
            .doOnNext(FollowListStatusChecker)
            .map(FollowListExtractor)
        AppMethodBeat.o(16638)
        return follows
    }

    /**
     * Passes the island id, name and flag straight to islandFollow, with no scheduler and no
     * mapping.
     */
    override fun followIsland(islandId: String?, islandName: String, follow: Boolean): Observable<ModelBase<String>> {
        AppMethodBeat.i(16639)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(islandId, islandName, (if (follow) 1 else 0).toByte()), this, changeQuickRedirect, false, 4112,
            arrayOf<Class<*>>(String::class.java, String::class.java, java.lang.Boolean.TYPE), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16639)
            return result.result as Observable<ModelBase<String>>
        }
        val observable = UserFeedService.HOLDER.instance.islandFollow(islandId, islandName, follow)
        AppMethodBeat.o(16639)
        return observable
    }

    /**
     * Returns the reset request unchanged; subscribing to it and checking its status are left to
     * the caller.
     */
    override fun resetFollowMessage(userId: String?): Observable<ModelBase<Any>> {
        AppMethodBeat.i(16640)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(userId), this, changeQuickRedirect, false, 4113,
            arrayOf<Class<*>>(String::class.java), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16640)
            return result.result as Observable<ModelBase<Any>>
        }
        val observable = UserFeedService.HOLDER.instance.resetFollowMessage(userId)
        AppMethodBeat.o(16640)
        return observable
    }

    /**
     * Runs on the IO scheduler and unwraps the data, but applies no status check before
     * RecUserExtractor.
     */
    override fun getRecUserObservable(): Observable<RecordsModel<UserInfo>> {
        AppMethodBeat.i(16641)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4114,
            arrayOf<Class<*>>(), Observable::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16641)
            return result.result as Observable<RecordsModel<UserInfo>>
        }
        val users = UserFeedService.HOLDER.instance.getRecommendUser()
            .subscribeOn(Schedulers.io())
            .map(RecUserExtractor)
        AppMethodBeat.o(16641)
        return users
    }

    /**
     * Builds a new UserFollowRecItemViewObject on each call and casts it to the generic ViewHolder
     * type that the interface expects.
     */
    override fun getFollowRecUserItemViewObject(context: Context, info: UserInfo, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<RecyclerView.ViewHolder> {
        AppMethodBeat.i(16642)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(context, info, actionDelegateFactory, viewObjectFactory), this, changeQuickRedirect, false, 4115,
            arrayOf<Class<*>>(Context::class.java, UserInfo::class.java, ActionResolver::class.java, ViewObjectFactory::class.java), ViewObject::class.java)
        if (result.isSupported) {
            AppMethodBeat.o(16642)
            return result.result as ViewObject<RecyclerView.ViewHolder>
        }
        val viewObject = UserFollowRecItemViewObject(context, info, actionDelegateFactory, viewObjectFactory) as ViewObject<RecyclerView.ViewHolder>
        AppMethodBeat.o(16642)
        return viewObject
    }

    /**
     * Holds the redirect that every outer method passes to PatchProxy. It is a static field, so
     * one patch covers all instances.
     */
    companion object {
        // Robust hot-patch redirect
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
