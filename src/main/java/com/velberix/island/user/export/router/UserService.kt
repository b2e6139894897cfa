/*
 * Declares what the user module offers other modules: the mine tab's fragment, the current user,
 * paged and cached per-user video lists, follows of users and islands, collections and message
 * counts. Network calls come either as RxJava Observables or as suspend functions, so callers
 * either subscribe or await.
 */
package com.velberix.island.user.export.router

import android.content.Context
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.RecordsModel
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.velberix.island.user.export.model.UserBridge
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.export.viewmodels.AbsMineMessageViewModel
import io.reactivex.Observable

/**
 * The user module's service (implemented by user.impl.UserServiceImpl, key "User"): the mine tab,
 * the per-user video caches, follows of users and islands, collections and message counts.
 */
interface UserService {

    /** The class of the mine tab's fragment. */
    fun getMineFragment(): Class<out BaseFragment2>

    /**
     * The current user is given as a UserBridge, while the lookup and cache methods work with
     * UserInfo.
     */
    fun setCurrentUser(user: UserBridge)

    /** One page of a user's videos of a type ("my", "favorite", "collect"): (next cursor, videos). */
    fun getMyVideo(authorId: String, type: String, after: String): Observable<Pair<String, List<Any>>>

    /**
     * Returns a plain list rather than an Observable, so it reads synchronously. info may be null.
     */
    fun getVideoListFromCache(info: UserInfo?, type: String): List<Any>

    fun updateVideoCache(info: UserInfo?, position: Int, list: List<Any>?, type: String)

    /**
     * Unlike the other cache methods, this takes no UserInfo or type, only an index and the
     * video's fields.
     */
    fun insertVideoInfoToCache(index: Int, videoId: String?, posterUrl: String?, videoUrl: String?, desc: String?)

    fun deleteVideoFromCache(info: UserInfo?, videoId: String?)

    fun updateVideoStatusCache(video: Any)

    fun clearCache()

    fun clearCacheOfMine()

    /**
     * Follow and unfollow share this call through the follow flag. The suspend form below also
     * accepts a null userId.
     */
    fun followUser(follow: Boolean, userId: String): Observable<ModelBase<JsonObject>>

    suspend fun suspendFollowUser(follow: Boolean, userId: String?): ModelBase<JsonObject>

    fun getUserInfo(userId: String?): UserInfo?

    fun getMessageViewModel(viewModelStoreOwner: ViewModelStoreOwner): AbsMineMessageViewModel

    /** (success, message) */
    suspend fun collectVideo(collect: Boolean, videoId: String?): Pair<Boolean, String?>

    /** (success, message) */
    suspend fun hideCollection(hide: Boolean): Pair<Boolean, String?>

    /**
     * Paged by the after cursor, as getMyVideo is.
     */
    fun getUserIslandList(userId: String, after: String): Observable<UserIslandData>

    fun getFollowList(userId: String): Observable<UserRelationData>

    /**
     * islandName is required even though islandId may be null.
     */
    fun followIsland(islandId: String?, islandName: String, follow: Boolean): Observable<ModelBase<String>>

    fun resetFollowMessage(userId: String?): Observable<ModelBase<Any>>

    fun getRecUserObservable(): Observable<RecordsModel<UserInfo>>

    /**
     * Builds one list row for a recommended user with the action resolver and factory the caller
     * passes.
     */
    fun getFollowRecUserItemViewObject(context: Context, info: UserInfo, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<RecyclerView.ViewHolder>
}
