/*
 * Declares the Retrofit endpoints for publishing: fetching an upload address, multipart video and
 * image uploads, and a JSON publish call, each returning an RxJava Observable of ModelBase.
 */
package com.velberix.island.publish.service

import com.google.gson.JsonObject
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import com.velberix.island.publish.export.UploadVideoAddress
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface PublishApi {

    @GET("/api/v1/upload/video/address")
    fun requestUploadVideoAddress(): Observable<ModelBase<UploadVideoAddress>>

    @Multipart
    @POST
    fun uploadVideo(@Url url: String, @Part("token") token: String, @Part file: MultipartBody.Part
    ): Observable<ModelBase<JsonObject>>

    @Multipart
    @POST("/api/v1/upload/img/community")
    fun uploadImage(@Part file: MultipartBody.Part
                    ): Observable<ModelBase<JsonObject>>

    /**
     * The body is a JSON string already built by the caller, and the header sets its content type.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/video/publish")
    fun publish(@Body json: String): Observable<ModelBase<JsonObject>>

    companion object HOLDER{
        // Builds the service from RetrofitServiceFactory, using ApiConfig for the client setup.
        fun getService(): PublishApi = RetrofitServiceFactory.getService(PublishApi::class.java, ApiConfig::class.java)
    }

}
