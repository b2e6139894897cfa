package com.galbelix.commonbase.dns.http

import com.galbelix.commonbase.dns.model.DomainModel
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.BaseParams
import com.galbelix.commonbase.net.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Asks the app server's HTTP-DNS endpoint for a domain's addresses.
 */
object HttpDnsClient {
    interface Api {
        @GET("/api/v1/httpdns")
        fun resolve(@Query("domain") domain: String): Call<ModelBase<DomainModel>>
    }

    /**
     * first is true when the server answered (status 200); second is the answer, or null when it
     * holds no address. A failed request gives (false, null).
     */
    fun query(domain: String): Pair<Boolean, DomainModel?> {
        return try {
            val result = RetrofitServiceFactory.getService(Api::class.java, BaseParams::class.java).resolve(domain).execute().body()
            if (result == null || result.status != 200) {
                Pair(false, null)
            } else {
                val model: DomainModel? = result.data
                Pair(true, if (model?.ips.isNullOrEmpty()) null else model)
            }
        } catch (e: Exception) {
            Pair(false, null)
        }
    }
}
