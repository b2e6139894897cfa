/*
 * Holds the changeable data of one publish operation: text, video and cover locations, upload
 * address, source, resolution and duration. Identity rests only on publishId, which is a fresh
 * random UUID for each instance unless one is passed in.
 */
package com.velberix.island.publish.export

import android.graphics.Bitmap
import java.util.UUID

/**
 * 发布信息
 */
class PublishInfo(

    /**
     * 文字内容
     */
    var text: String = "",

    /**
     * 剪切过的视频地址
     */
    var videoPath: String? = null,

    private var videoMd5: String? = null,

    var coverUrl: String? = null,

    var coverPath: String? = null,

    var originalVideoPath: String? = null,

    private var firstFrame: Bitmap? = null, //第一帧的Bitmap

    /**
     * 视频上传地址
     */
    var uploadVideoAddress: UploadVideoAddress? = null,

    /**
     * 什么地方发布的
     */
    var source: String? = null,

    /**
     * Id 唯一标识一次发布操作
     */
    private val publishId: String = UUID.randomUUID().toString(),

    /**
     * 视频分辨率宽
     */
    var videoWidth: Int = 0,
    /**
     * 视频分辨率高
     */
    var videoHeight: Int = 0,

    /**
     * 视频时长
     */
    var duration: Long = 0
) {

    /**
     * Equal only when the other object has the same runtime class and the same publishId. Every
     * other field is ignored, so changing text or paths keeps an instance equal to its earlier
     * self.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublishInfo

        if (publishId != other.publishId) return false

        return true
    }

    /**
     * Uses only publishId, matching equals, so instances stay stable as map or set keys while
     * their other fields change.
     */
    override fun hashCode(): Int {
        return publishId.hashCode()
    }

    override fun toString(): String {
        return "PublishInfo(text=$text, videoPath=$videoPath, videoMd5=$videoMd5, coverUrl=$coverUrl, " +
                "coverPath=$coverPath, originalVideoPath=$originalVideoPath, firstFrame=$firstFrame, " +
                "uploadVideoAddress=$uploadVideoAddress, source=$source, publishId=$publishId, " +
                "videoWidth=$videoWidth, videoHeight=$videoHeight, duration=$duration)"
    }
}
