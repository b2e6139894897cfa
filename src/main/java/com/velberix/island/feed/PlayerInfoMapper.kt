/*
 * Copies a feed Video's id, URLs, size, resume point, duration and vertical offset into a new
 * VideoData, and attaches a PlayerConfig that repeats and resumes from the stored position, with
 * fixed barrage text size and margin.
 */
package com.velberix.island.feed

import com.velberix.island.feed.export.model.Video
import com.galbelix.player.PlayerConfig
import com.galbelix.player.VideoData

object PlayerInfoMapper {
    fun buildPlayerInfo(
        video: Video
    ): VideoData {
        val videoData = VideoData()
        videoData.videoId = video.videoId
        videoData.playUrl = video.videoUrl
        videoData.coverUrl = video.posterUrl
        videoData.width = video.width
        videoData.height = video.height
        videoData.resumePosition = video.endpoint
        videoData.resumeWindow = 0

        val config = PlayerConfig()

        config.isRepeat = true
        // Landscape mode is enabled only when getRatioType() returns 1; any other value leaves it
        // off.
        config.isLandscapeModeEnabled = video.getRatioType() == 1
        config.isPlayResumePosition = true

        config.barrageTextSizeInDP = 15f
        config.barrageMarginInDP = 20f
        videoData.config = config
        videoData.duration = video.duration
        videoData.verticalOffset = video.verticalOffset

        return videoData
    }
}
