/*
 * Mutable holder for a nullable video list, a more flag and a count.
 */
package com.velberix.island.feed.model

import com.velberix.island.feed.export.model.Video
import java.util.ArrayList

class FeedState {
    var videos: ArrayList<Video>? = null
    var hasMore = false
    var count = 0
}
