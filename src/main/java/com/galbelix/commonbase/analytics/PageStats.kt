/*
 * Gson-mapped page-tracking settings: per-item view durations plus page, click and screen times
 * and a content length, each starting from the default set here.
 */
package com.galbelix.commonbase.analytics

import com.google.gson.annotations.SerializedName
import com.galbelix.commonbase.util.AppEnvUtil

class PageStats {
    @SerializedName("d_view_data")
    val viewData: List<ViewItem>? = null
    @SerializedName("p")
    val pageTime: Long? = if (AppEnvUtil.isDebugMode()) 100L else 10L
    @SerializedName("click_p")
    val clickTime: Long? = 100L
    @SerializedName("screen_p")
    val screenTime: Long? = clickTime
    @SerializedName("cont_l")
    val contentLength: Int? = 5

    inner class ViewItem {
        @SerializedName("id")
        val id: String? = null
        @SerializedName("p")
        val duration: Long? = null
    }
}
