/*
 * Turns a Recommend into its video list for the Rx chain. If the list is not empty, it first
 * queues a background save to the repository cache.
 */
package com.velberix.island.feed.stream

import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import io.reactivex.functions.Function

object VideoListMapper : Function<Recommend, List<Video>> {
    override fun apply(recommend: Recommend): List<Video> = recommend.toVideoList()

    private fun Recommend.toVideoList(): List<Video> {
        if (videoList.isNotEmpty()) {
            // index defaults to 0, so saving a new list resets the stored current index.
            RecommendRepository.appendVideos(videoList as ArrayList<Video>)
        }
        return videoList
    }
}
