/*
 * Sends an exposure event to VideoTracker only the first time each video reaches reportExpose on
 * this helper instance. Every reported video stays in a list, and that list is checked before
 * tracking.
 */
package com.velberix.island.feed.cardfeed

import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video

class CardItemExposeHelper {
    private val exposedVideos: ArrayList<Video> = arrayListOf()

    fun reportExpose(video: Video, actionType: String) {
        if (markExposed(video)) {
            return
        }
        VideoTracker.trackVideoExpose(mutableListOf(video), "卡片页", actionType)
    }

    /**
     * Records the video as exposed; returns whether it had already been exposed.
     */
    private fun markExposed(video: Video): Boolean {
        // contains uses Video.equals and scans the whole list, so the lookup cost grows with each
        // video added.
        val isExposed = exposedVideos.contains(video)
        if (!isExposed) {
            exposedVideos.add(video)
        }
        return isExposed;
    }


    @Retention(AnnotationRetention.SOURCE)
    annotation class ActionType {
        companion object
    }
}
