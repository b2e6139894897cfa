/*
 * Builds event properties for video analytics and sends them through OneTrackStatistics as
 * video_expose, video_play, video_click and video_operate. Each method starts from a property map,
 * either passed in or taken from a video or provider by calling getTrackProperty with the event
 * name. It then adds page context such as belong_page and hands the map to trackEvent.
 */
package com.velberix.island.feed.export

import com.google.gson.JsonObject
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.statistics.AppStatsTracker

object VideoTracker {

    fun trackVideoExpose(videoList: List<Video>, pageName: String, actionType: String = "") {
        // Sends one video_expose event per video, so an empty list sends nothing.
        if (videoList.isNotEmpty()) {
            videoList.forEach {
                OneTrackStatistics.trackEvent(
                    "video_expose",
                    it.getTrackProperty("video_expose")
                        .apply {
                            put("belong_page", pageName)
                            // action_type is added only when non-empty, so the default "" leaves
                            // the key out of the event.
                            if (actionType.isNotEmpty()) {
                                put("action_type", actionType)
                            }
                        }
                )
            }
        }
    }


    fun trackVideoPlay(
        property: MutableMap<String, Any>,
        sourcePage: String,
        belongPage: String = "视频播放页"
    ) {
        // Writes into the caller's own map, so the caller sees belong_page, watch_num and
        // source_page after this returns.
        property["belong_page"] = belongPage
        // watch_num is whatever AppStatsTracker.getVideoIdCount reports at send time.
        property["watch_num"] = AppStatsTracker.getVideoIdCount()
        property["source_page"] = sourcePage
        OneTrackStatistics
            .trackEvent("video_play", property)
    }


    fun trackVideoClick(video: Video?, belongPage: String) {
        if (video == null) {
            return
        }
        // A null video or a null property map ends the call without sending anything.
        val property = video.getTrackProperty("video_click") ?: return
        property["belong_page"] = belongPage
        OneTrackStatistics
            .trackEvent("video_click", property)
    }

    fun trackVideoOperate(
        provider: TrackPropertyProvider?,
        sourcePage: String,
        actionType: String,
        belongPage: String = "视频播放页",
        content: String? = null,
        speed: Float = 0f
    ) {
        if (provider == null) return
        // The provider's result must be a MutableMap<String, Any>, or this cast throws.
        val property = provider.getTrackProperty("video_operate") as MutableMap<String, Any>
        property["belong_page"] = belongPage
        property["watch_num"] = AppStatsTracker.getVideoIdCount()
        property["source_page"] = sourcePage
        property["action_type"] = actionType
        // content is sent only when it holds some non-whitespace text.
        if (!content.isNullOrBlank()) {
            property["content"] = content
        }
        // Only the "speed" action adds ext, a JSON string such as {"speed_num":1.5} for a speed of
        // 1.5f.
        if (actionType == "speed") {
            property["ext"] = JsonObject().apply {
                addProperty("speed_num", speed)
            }.toString()
        }
        OneTrackStatistics
            .trackEvent("video_operate", property)
    }

}
