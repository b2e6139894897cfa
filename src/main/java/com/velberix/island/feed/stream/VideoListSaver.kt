/*
 * Mapping step that puts its constructor's videos and index into the repository cache and saves
 * them.
 */
package com.velberix.island.feed.stream

import com.velberix.island.feed.export.model.Video
import io.reactivex.functions.Function

class VideoListSaver(private val videoList: ArrayList<Video>, private val index:Int) : Function<String, Unit> {
    override fun apply(key: String) {
        // Mutates the shared cached FeedState in place, then stores and persists it through
        // replaceCachedList.
        RecommendRepository.cachedList.let {
            it.videos = videoList
            it.count = index

            RecommendRepository.replaceCachedList(it)
        }
    }
}
