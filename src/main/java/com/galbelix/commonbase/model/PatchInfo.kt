package com.galbelix.commonbase.model

import com.google.gson.annotations.SerializedName

/**
 * 热修复补丁包信息
 */
data class PatchInfo(
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("hash")
    var hash: String? = null,
    @SerializedName("appInit")
    var appInit: Boolean = false,
    /**
     * 服务端直接控制禁用/启用热修复
     * true就是禁用，false不禁用
     */
    @SerializedName("disablePatch")
    var disablePatch: Boolean = false
)
