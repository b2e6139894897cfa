/*
 * Declares a Retrofit interface for fetching and posting barrage entries, with the implementation
 * built by RetrofitServiceFactory from ApiConfig. Both calls are suspend functions and must run
 * inside a coroutine.
 */
package com.velberix.island.playerview.barrage.api

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BarrageApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, whereas the add path
     * resolves relative to the base URL.
     */
    @GET("/api/v1/danmu/list")
    suspend fun getBarrageList(@Query("videoId") videoId: String): ModelBase<String>

    /**
     * Every value is sent as a form-encoded string, so the caller must format numbers such as
     * progress and fontsize.
     */
    @FormUrlEncoded
    @POST("api/v1/danmu/add")
    suspend fun postBarrage(
        @Field("vid") vid: String,
        @Field("color") color: String,
        @Field("pool") pool: String,
        @Field("progress") progress: String,
        @Field("fontsize") fontSize: String,
        @Field("text") text: String,
        @Field("type") type: String,
    ): ModelBase<JsonObject>
    companion object {
        fun getService(): BarrageApi {
            return RetrofitServiceFactory.getService(
                BarrageApi::class.java,
                ApiConfig::class.java
            )
        }
    }
}
