/*
 * Declares the feed endpoints that Retrofit turns into HTTP calls, each answering with the
 * server's ModelBase wrapper. Island info and island cards are suspend functions for coroutine
 * callers. The video, history and favorite calls return RxJava Observables. The companion object
 * FeedApiProvider is the entry point for getting an implementation.
 */
package com.velberix.island.feed.api

import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.model.VideoDetail
import com.velberix.island.user.export.model.IslandInfo
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedApi {

  @GET("/api/v1/island/info")
  suspend fun getIslandInfo(@Query("tagId") tagId: String, @Query("tagName") tagName: String):
      ModelBase<IslandInfo>

  /**
   * Both flags default to false, so a caller passing only tagId and tagName still sends
   * historyDedup=false and recordIslandView=false.
   */
  @GET("/api/v1/island/card")
  suspend fun getIslandVideoList(@Query("tagId") tagId: String, @Query("tagName") tagName: String,
      @Query("historyDedup") dedup: Boolean = false,
      @Query("recordIslandView") recordIslandView: Boolean = false):
      ModelBase<Recommend>

  @GET("/api/v1/island/rec")
  fun getRecIslandList(): Observable<ModelBase<List<IslandInfo>>>

  @GET("/api/v1/video/detail")
  fun getVideoDetail(@Query("videoId") videoId: String): Observable<ModelBase<VideoDetail>>

  /**
   * Retrofit leaves a null recVideoId out of the query string instead of sending an empty value;
   * the nullable after in getFocusVideoList works the same way.
   */
  @GET("/api/v1/video/rec")
  fun getRecommendVideoList(@Query("sessionId") sessionId: String,
      @Query("curRequestTime") curRequestTime: Int,
      @Query("recVideoId") recVideoId: String?): Observable<ModelBase<Recommend>>

  @GET("/api/v1/video/focus")
  fun getFocusVideoList(@Query("after") after: String?): Observable<ModelBase<Recommend>>

  @POST("/api/v1/history/clean")
  fun deleteVideoHistory(): Observable<ModelBase<Any>>

  @GET("/api/v1/video/related")
  fun getRecFavoriteVideoList(@Query("videoId") videoId: String): Observable<ModelBase<Recommend>>

  /**
   * The fields go in a form-encoded body, and the Response wrapper lets callers read the HTTP
   * status and headers along with the ModelBase.
   */
  @FormUrlEncoded
  @POST("/api/v1/video/support")
  fun favoriteVideo(@Field("docId") docId: String, @Field("authorId") authorId: String,
      @Field("action") action: Boolean): Observable<Response<ModelBase<Any>>>

  @GET("/api/v1/history/list")
  fun getVideoHistory(@Query("after") after: String): Observable<ModelBase<Recommend>>

  /**
   * The progress string is posted as the raw body under a JSON content type.
   */
  @Headers("Content-Type: application/json")
  @POST("/api/v1/history/sync")
  fun syncVideoPlayStatus(@Body progress: String): Observable<ModelBase<Any>>

  companion object FeedApiProvider {

    // A service instance comes from RetrofitServiceFactory, configured by ApiConfig.
    fun getApi(): FeedApi = RetrofitServiceFactory.getService(FeedApi::class.java,
        ApiConfig::class.java)

  }
}
