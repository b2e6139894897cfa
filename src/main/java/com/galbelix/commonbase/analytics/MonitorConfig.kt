/*
 * Groups the okhttp, view and catchEx monitor settings, each created with its own defaults.
 */
package com.galbelix.commonbase.analytics

import com.google.gson.annotations.SerializedName

class MonitorConfig {
    @SerializedName("okhttp")
    var okHttpConfig: OkHttpConfig? = OkHttpConfig()

    @SerializedName("view")
    var viewConfig: PageStats? = PageStats()

    @SerializedName("catchEx")
    val catchExConfig = CatchExConfig()
}
