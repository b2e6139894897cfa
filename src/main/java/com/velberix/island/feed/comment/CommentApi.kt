/*
 * Declares Retrofit endpoints for video comments. The list and reply-list calls are GETs that page
 * with an after cursor. Adding and liking are form-encoded POSTs, returned as RxJava Observables
 * whose requests run on subscription. Deletion is a suspend function, so it must be called from a
 * coroutine. Every response is wrapped in ModelBase.
 */
package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.CommentResponse
import com.velberix.island.feed.comment.model.PostCommentResult
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommentApi {

    companion object {
        /**
         * Each call asks RetrofitServiceFactory for a service built against ApiConfig.
         */
        fun getService(): CommentApi {
            return RetrofitServiceFactory.getService(CommentApi::class.java, ApiConfig::class.java)
        }
    }

    /**
     * Five query values are sent, and after carries the paging cursor from the previous page.
     */
    @GET("/api/v1/comment/list")
    fun getCommentList(
        @Query("videoId") videoId: String,
        @Query("after") after: String,
        @Query("hotIds") hotIds: String,
        @Query("topCommentId") topCommentId: String,
        @Query("topReplyId") topReplyId: String
    ): Observable<ModelBase<CommentResponse>>

    @GET("/api/v1/comment/reply/list")
    fun getReplyList(
        @Query("videoId") videoId: String,
        @Query("commentId") commentId: String,
        @Query("after") after: String,
        @Query("topIds") topIds: String,
        @Query("topCommentId") topCommentId: String
    ): Observable<ModelBase<CommentResponse>>


    @FormUrlEncoded
    @POST("/api/v1/comment/add")
    fun postComment(
        @Field("videoId") announceId: String,
        @Field("commentId") commentId: String,
        @Field("text") text: String
    ): Observable<ModelBase<PostCommentResult>>

    @FormUrlEncoded
    @POST("/api/v1/comment/delete")
    suspend fun deleteComment(
        @Field("announceId") announceId: String,
        @Field("commentId") commentId: String
    ): ModelBase<Any>


    @FormUrlEncoded
    @POST("/api/v1/comment/support")
    fun favoriteComment(
        @Field("authorId") authorId: String,
        @Field("videoId") announceId: String,
        @Field("commentId") commentId: String,
        @Field("support") support: Boolean
    ): Observable<ModelBase<Any>>
}
