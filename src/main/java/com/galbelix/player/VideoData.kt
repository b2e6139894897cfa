/*
 * Holds one video's playback and display data in a mutable class whose identity rests on videoId
 * alone. equals and hashCode both read only videoId, so two instances with different URLs or sizes
 * still compare equal and collide in hash sets when their ids match.
 */
package com.galbelix.player

import com.galbelix.commonbase.statistics.TrackPropertyProvider

class VideoData(
        /**
         * 视频Id, 可以本次会话作为唯一标识
         */
        var videoId: String? = null,
        /**
         * 视频播放url地址
         */
        var playUrl: String? = null,
        /**
         * 视频封面地址
         */
        var coverUrl: String? = null,
        /**
         * 视频时长
         */
        var duration: Long = 0,
        /**
         * 视频宽度
         */
        var width: Int = 0,
        /**
         * 视频高度
         */
        var height: Int = 0,
        /**
         * 视频上报时resume window
         */
        var resumeWindow: Int = -1,
        /**
         * 视频上报时resume position
         */
        var resumePosition: Long = -9223372036854775807L,
        /**
         * 存储视频播放相关的配置数据
         */
        var config: PlayerConfig = PlayerConfig(),
        /**
         * 存储视频统计自定义属性
         */
        var propertyProvider: TrackPropertyProvider? = null,
        /**
         * 垂直偏移量，default 0
         */
        var verticalOffset: Float = 0F,
        /**
         * 竖版视频的裁剪位置（0 顶部，0.5 居中，1 底部），default 0.5
         */
        var cropFraction: Float = 0.5F) {
    /**
     * Returns 0 rather than dividing when either dimension is unset; 1920 by 1080 yields about
     * 1.78, and 720 by 1280 yields 0.5625.
     */
    val aspectRatio: Float
        get() = if (width == 0 || height == 0) 0f else width / height.toFloat()

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (javaClass != other?.javaClass) {
            return false
        }

        other as VideoData

        // Only videoId is compared, so two null ids count as equal.
        if (videoId != other.videoId) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Matches equals: a null id hashes to 0.
        return videoId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "VideoData(videoId=$videoId, playUrl=$playUrl, coverUrl=$coverUrl, duration=$duration, width=$width, height=$height, resumeWindow=$resumeWindow, resumePosition=$resumePosition, config=$config, propertyProvider=$propertyProvider, verticalOffset=$verticalOffset, cropFraction=$cropFraction)"
    }
}
