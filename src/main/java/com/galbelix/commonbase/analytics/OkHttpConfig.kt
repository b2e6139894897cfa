/*
 * Network monitor settings for Gson: cachePeriod defaults to 30, while wifiRules and dataRules
 * stay null unless the JSON supplies lists of host, path and priority entries.
 */
package com.galbelix.commonbase.analytics

import com.google.gson.annotations.SerializedName

class OkHttpConfig {
    @SerializedName("e_p")
    val cachePeriod: Long? = 30L

    @SerializedName("w_data")
    val wifiRules: List<UrlRule>? = null

    @SerializedName("d_data")
    val dataRules: List<UrlRule>? = null

    inner class UrlRule {
        @SerializedName("host")
        val host: String? = null
        @SerializedName("path")
        val path: String? = null

        @SerializedName("p")
        val priority: Long? = null
    }
}
