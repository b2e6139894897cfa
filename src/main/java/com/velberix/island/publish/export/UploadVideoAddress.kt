/*
 * Holds a video upload target parsed by Gson, using the JSON keys in SerializedName; the sizeLimit
 * field maps from the fsizeLimit key. Unlike PublishInfo, equality and hashing use all seven
 * fields, so two addresses match only when every value matches, including the private name,
 * timeout and sizeLimit.
 */
package com.velberix.island.publish.export

import com.google.gson.annotations.SerializedName

/**
 * 视频上传地址
 */
class UploadVideoAddress(

    @SerializedName("videoId")
    val videoId: String? = null,   //视频上传的id

    @SerializedName("name")
    private val name: String? = null,

    @SerializedName("token")
    val token: String? = null,

    @SerializedName("timeout")
    private val timeout: Long = 0L,

    @SerializedName("fsizeLimit")
    private val sizeLimit: Long = 0L,

    @SerializedName("postUrl")
    val postUrl: String? = null,

    @SerializedName("url")
    val url: String? = null

) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check accepts only UploadVideoAddress instances.
        if (other !is UploadVideoAddress) return false

        if (videoId != other.videoId) return false
        if (name != other.name) return false
        if (token != other.token) return false
        if (timeout != other.timeout) return false
        if (sizeLimit != other.sizeLimit) return false
        if (postUrl != other.postUrl) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 and adds the next field's hash, with 0 for
        // a null string, so the order of fields changes the result.
        var result = videoId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + timeout.hashCode()
        result = 31 * result + sizeLimit.hashCode()
        result = 31 * result + (postUrl?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UploadVideoAddress(videoId=$videoId, name=$name, token=$token, timeout=$timeout, " +
                "sizeLimit=$sizeLimit, postUrl=$postUrl, url=$url)"
    }
}
