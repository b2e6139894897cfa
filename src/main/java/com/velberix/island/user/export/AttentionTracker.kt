/*
 * Turns follow and unfollow actions into OneTrackStatistics events. Each method sends exactly one
 * event with a fixed set of keys, and nothing is kept between calls.
 */
package com.velberix.island.user.export

import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics

/**
 * Tracking of follows: of authors (from a page, or from a follow guide) and of islands.
 */
object AttentionTracker {

    /**
     * The event name depends on isFollow. guideType is 0 when the caller passes none, and null ids
     * or names go into the map unchanged.
     */
    fun reportAuthorAttention(isFollow: Boolean, pageName: String?, authorId: String?, authorName: String?, guideType: Int = 0) {
        OneTrackStatistics.trackEvent(if (isFollow) "author_attention" else "author_attention_cancel",
                mapOf("page_name" to pageName, "author_id" to authorId, "author_name" to authorName, "guide_type" to guideType))
    }

    /**
     * Unlike reportAuthorAttention, there is no cancel variant here, and guideType has no default.
     */
    fun reportGuideAttention(pageName: String?, authorId: String?, authorName: String?, guideType: Int) {
        OneTrackStatistics.trackEvent("guide_attention",
                mapOf("page_name" to pageName, "author_id" to authorId, "author_name" to authorName, "guide_type" to guideType))
    }

    /**
     * attentionTrace is sent under the island_name key, and pageTitle under page_name.
     */
    fun reportIslandAttention(isFollow: Boolean, pageTitle: String?, attentionTrace: String?) {
        OneTrackStatistics.trackEvent(if (isFollow) "island_attention" else "island_attention_cancel",
                mapOf("page_name" to pageTitle, "island_name" to attentionTrace))
    }
}
