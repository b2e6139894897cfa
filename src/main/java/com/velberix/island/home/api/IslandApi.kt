/*
 * Declares the island home screen's Retrofit endpoints as suspend functions, each returning its
 * payload wrapped in ModelBase. Callers get an instance through getApi and must call the endpoints
 * from a coroutine. IslandMapLoader uses getIslandList with page 1 and size 1000 on the IO
 * dispatcher.
 */
package com.velberix.island.home.api

import com.google.gson.JsonObject
import com.velberix.island.home.export.model.ChannelList
import com.velberix.island.home.export.model.IsLandPopupInfo
import com.velberix.island.home.export.model.IslandList
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface IslandApi {

    @GET("/api/v1/video/focus/new")
    suspend fun getNewFocusCount(): ModelBase<JsonObject>

    @GET("/api/v1/video/channel/list")
    suspend fun getChannelList(): ModelBase<ChannelList>

    @GET("/api/v1/island/list")
    suspend fun getIslandList(@Query("page") page: Int?, @Query("size") size: Int?): ModelBase<IslandList>

    @GET("/api/v1/island/overview")
    suspend fun getIslandPopupInfo(@Query("tagId") versionId: String, @Query("size") topNum: Int?): ModelBase<IsLandPopupInfo>

    companion object {
        // The service is built by RetrofitServiceFactory with ApiConfig as the configuration
        // class.
        fun getApi(): IslandApi {
            return RetrofitServiceFactory.getService(IslandApi::class.java, ApiConfig::class.java)
        }
    }
}
