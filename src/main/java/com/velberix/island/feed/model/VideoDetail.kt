/*
 * Gson-mapped model: the JSON key "detail" fills video, and "myCoin" fills myCoin.
 */
package com.velberix.island.feed.model

import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect

/**
 * Every parameter has a default, so a no-argument constructor exists and absent keys leave null
 * and 0L.
 */
data class VideoDetail(
    @SerializedName("detail")
    val video: Video? = null,

    @SerializedName("myCoin")
    val myCoin: Long = 0L
) {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
