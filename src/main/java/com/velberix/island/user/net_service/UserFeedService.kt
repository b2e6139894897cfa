/*
 * Declares the Retrofit endpoints for a user's notices and unread counts, profile, authored and
 * collected posts, follow relations and island follows. Every call returns a ModelBase-wrapped
 * body, either as an RxJava Observable or from a suspend function. Paged lists pass an "after"
 * cursor as a query or form field. Follow and unfollow each exist in both styles against the same
 * path. The companion object builds the implementation through RetrofitServiceFactory with
 * ApiConfig.
 */
package com.velberix.island.user.net_service

import com.google.gson.JsonObject
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.UserIslandData
import com.velberix.island.user.export.model.UserRelationData
import com.velberix.island.user.message.MessageLikedRecord
import com.velberix.island.user.message.MessageRecord
import com.velberix.island.user.message.MessageRecordsData
import com.velberix.island.user.message.MyVideoList
import com.velberix.island.user.message.UnReadMessage
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.RecordsModel
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserFeedService {

    /**
     * SOURCE retention keeps this marker out of the compiled classes. Retrofit never sees it on
     * getVideo's path parameter, so it does not reject it as an unknown parameter annotation.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TypeUserList

    /**
     * 获取是否有用户回复的消息
     */
    @GET("/api/v1/notice/reply")
    fun getReply(@Query("after") offset: String?): Observable<ModelBase<MessageRecordsData<MessageRecord>>>

    /**
     * 获取是否有用户点赞的消息
     */
    @GET("/api/v1/notice/fav/list")
    fun getFavList(@Query("after") offset: String?): Observable<ModelBase<MessageRecordsData<MessageLikedRecord>>>

    /**
     * 重置和清零用户未读消息
     */
    @FormUrlEncoded
    @POST("/api/v1/notice/focus/reset")
    fun resetFollowMessage(@Field("type") fromApp: String?): Observable<ModelBase<Any>>

    /**
     * 获取用户的消息页中是否有未读数
     */
    @GET("/api/v1/notice/unReadCnt")
    fun unReadMessage(): Observable<ModelBase<UnReadMessage>>

    /**
     * 反馈未读消息
     */
    @GET("/api/v4/feedback/unread/count")
    fun feedbackUnreadMessage(): Observable<ModelBase<Int>>

    /**
     * 获取用户的创作记录
     */
    @GET("/api/v1/user/{type}")
    fun getVideo(@TypeUserList @Path("type") type: String,
                 @Query("authorId") authorId: String?,
                 @Query("after") offset: String): Observable<ModelBase<MyVideoList>>

    /**
     * 获取用户信息
     */
    @GET("/api/v1/user/detail")
    fun getUserInfo(@Query("authorId") authorId: String?): Observable<ModelBase<UserInfo>>

    /**
     * Takes no cursor and returns a single RecordsModel page of UserInfo items.
     */
    @GET("/api/v1/recommend/author/list")
    fun getRecommendUser(): Observable<ModelBase<RecordsModel<UserInfo>>>

    /**
     * 用户关注的圈子列表
     */
    @GET("/api/v1/user/island/focus-list")
    fun getUserIslandList(@Query("targetUser") targetUser: String,
                          @Query("after") offset: String): Observable<ModelBase<UserIslandData>>

    /**
     * 用户关注
     */
    @FormUrlEncoded
    @POST("/api/v1/user/focus/submit")
    fun follow(@Field("followee") followee: String?): Observable<ModelBase<JsonObject>>

    /**
     * 协程关注接口
     */
    @POST("/api/v1/user/focus/submit")
    @FormUrlEncoded
    suspend fun suspendFollow(@Field("followee") followee: String?): ModelBase<JsonObject>

    /**
     * 用户取关
     */
    @FormUrlEncoded
    @POST("/api/v1/user/focus/cancel")
    fun unFollow(@Field("followee") followee: String?): Observable<ModelBase<JsonObject>>

    /**
     * 协程取关接口
     */
    @POST("/api/v1/user/focus/cancel")
    @FormUrlEncoded
    suspend fun suspendUnFollow(@Field("followee") followee: String?): ModelBase<JsonObject>

    /**
     * 关注岛的操作
     */
    @FormUrlEncoded
    @POST("/api/v1/user/island/focus")
    fun islandFollow(@Field("tagId") tagId: String?, @Field("tagName") tagName: String?,
                     @Field("status") status: Boolean?): Observable<ModelBase<String>>

    /**
     * 获取收藏分页列表
     */
    @FormUrlEncoded
    @POST("/api/v1/user/collect/list")
    fun getCollectionList(@Field("authorId") authorId: String?,
                          @Field("after") offset: String): Observable<ModelBase<MyVideoList>>

    /**
     * 用户取消收藏
     */
    @POST("/api/v1/user/uncollect")
    @FormUrlEncoded
    suspend fun unCollect(@Field("announceId") announceId: String): ModelBase<String>

    /**
     * 用户收藏
     */
    @POST("/api/v1/user/collect")
    @FormUrlEncoded
    suspend fun collect(@Field("announceId") announceId: String): ModelBase<String>

    /**
     * 删除自己的视频
     */
    @POST("/api/v1/video/delete")
    @FormUrlEncoded
    suspend fun deleteVideo(@Field("videoId") videoId: String): ModelBase<String>

    @FormUrlEncoded
    @POST("/api/v1/user/collect/hide")
    suspend fun hideCollection(@Field("action") action: Boolean): ModelBase<String>

    /**
     * 获取关注列表
     */
    @GET("/api/v1/user/focus/list")
    fun getFollowList(@Query("targetUser") targetUser: String,
                      @Query("after") offset: String?,
                      @Query("size") size: Int? = 10): Observable<ModelBase<UserRelationData>>

    /**
     * 获取粉丝列表
     */
    @GET("/api/v1/user/fans/list")
    fun getFansList(@Query("targetUser") targetUser: String,
                    @Query("after") offset: String?): Observable<ModelBase<UserRelationData>>

    /**
     * Every accessor here, apart from HOLDER, goes through getService(). Whether they return one
     * shared object depends on RetrofitServiceFactory.
     */
    companion object {
        // Passes ApiConfig along with the interface class. What the factory does with it is
        // decided there.
        fun getService(): UserFeedService =
            RetrofitServiceFactory.getService(UserFeedService::class.java, ApiConfig::class.java)

        // The same service under the other names callers use.
        val HOLDER = this
        // The property's default JVM getter would be getInstance(), clashing with the function
        // below. Renaming it to instance() lets both coexist for Java callers.
        val instance @JvmName("instance") get() = getService()
        // Calls getService() on each invocation rather than caching a result in this object.
        fun get() = getService()
        // Also delegates straight to getService(). It gives Java callers the conventional
        // static-style accessor name.
        fun getInstance() = getService()
    }
}
