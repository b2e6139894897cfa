/*
 * Sends share tracking events built from the video's "share" property map; the method-choice event
 * adds a share_method entry to that map.
 */
package com.velberix.island.feed.share

import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics

/**
 *
 * @Description: 分享相关的打点
 */
object ShareTracker {

    /**
     * 分享按钮点击
     */
    fun trackShare(sourcePage: String, video: Video) {
        OneTrackStatistics.trackEvent("share_click", video.getTrackProperty("share"))
    }

    /**
     * 选择分享方式，附带share_method
     */
    fun trackShareWithMethod(sourcePage: String, shareMethod: String, video: Video) {
        var constMap = video.getTrackProperty("share")
        // The chosen method is stored under the key share_method.
        constMap["share_method"] = shareMethod
        OneTrackStatistics.trackEvent("share_method", constMap)
    }


}
