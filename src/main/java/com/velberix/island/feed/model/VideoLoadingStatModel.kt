/*
 * Tracking record for one video load, holding fixed video properties plus fields that are filled
 * in later.
 */
package com.velberix.island.feed.model

import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.meituan.robust.ChangeQuickRedirect

/**
 * resumePosition, source, page, clickTime and loadTime are var so callers can set them after
 * construction; the others stay fixed.
 */
data class VideoLoadingStatModel(
    val videoId: String? = null,
    val playUrl: String? = null,
    val duration: Long = 0L,
    val width: Int = 0,
    val height: Int = 0,
    // Long.MIN_VALUE + 1 marks an unset resume position
    var resumePosition: Long = -9223372036854775807L,
    val propertyProvider: TrackPropertyProvider? = null,
    var source: String = "",
    var page: String = "",
    var clickTime: Long = 0,
    var loadTime: Long = 0
) {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
