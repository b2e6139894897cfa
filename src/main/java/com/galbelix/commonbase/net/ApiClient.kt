/*
 * Declares three Retrofit endpoints and hands out the service RetrofitServiceFactory builds for
 * them with ApiConfig as the request config.
 */
package com.galbelix.commonbase.net

import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.TrackingType
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The app's own calls outside the modules' APIs: remote config, hot-patch info and tracking.
 */
object ApiClient {

    interface Api {
        @GET("/api/v1/config/android")
        fun getAndroidConfig(@Query("key") key: String): Observable<ModelBase<String>>

        @GET("/api/v1/patch/info")
        fun getPatchInfo(@Query("key") key: String): Observable<Response<ModelBase<String>>>

        /**
         * Retrofit writes the tracking type's name into the query, and a null page leaves that
         * parameter out.
         */
        @GET("/api/v1/track")
        fun track(@Query("type") type: TrackingType, @Query("page") page: String?): Observable<ModelBase<JsonObject>>
    }

    @JvmStatic
    val api: Api
        get() = RetrofitServiceFactory.getService(Api::class.java, ApiConfig::class.java)

    @JvmStatic
    fun getInstance(): Api = api
}
