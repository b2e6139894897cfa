package com.velberix.island.publish

import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics

/**
 * Sends publish-flow analytics events through OneTrackStatistics under fixed event names.
 */
object PublishTracker {

    fun trackClickPublish() {
        OneTrackStatistics.trackEvent("click_publish", mapOf())
    }

    fun trackVideoSelection(videoSize: Long, videoTime: Long, isSelect: Boolean) {
        // Size and time are divided by 1024 and 1000 with integer division, so a size of 1536 is
        // sent as 1, and the flag is sent as 1 or 0.
        OneTrackStatistics.trackEvent("video_selection",
                mapOf(
                        "video_size" to videoSize / 1024,
                        "video_time" to videoTime / 1000,
                        "is_select" to if (isSelect) 1 else 0
                ))
    }

    fun trackVideoClip(videoSize: Long, videoTime: Long, isClip: Boolean) {
        // Uses the same conversions as trackVideoSelection.
        OneTrackStatistics.trackEvent("video_clip",
                mapOf(
                        "video_size" to videoSize / 1024,
                        "video_time" to videoTime / 1000,
                        "is_clip" to if (isClip) 1 else 0
                ))
    }

    fun trackPublishManuscript(property: Map<String, Any?>) {
        // The caller's map is sent as the event properties unchanged.
        OneTrackStatistics.trackEvent("publish_manuscript", property)
    }
}
