/*
 * Maps player video data into a loading-statistics record.
 */
package com.velberix.island.feed.model

import com.galbelix.player.VideoData

fun VideoData.toVideoLoadingStatModel(): VideoLoadingStatModel {
    // source, page and both times stay at their defaults.
    return VideoLoadingStatModel(this.videoId, this.playUrl, this.duration, this.width, this.height, this.resumePosition, this.propertyProvider)
}
