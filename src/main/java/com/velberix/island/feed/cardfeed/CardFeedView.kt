/*
 * Callbacks a feed screen implements to receive feed results, island videos and failures from the
 * presenter, and to report which islands it already holds.
 */
package com.velberix.island.feed.cardfeed

import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract

interface CardFeedView {

    fun onLoadData(isLocalData: Boolean, pair: List<Video>, loadType: InfoStreamContract.LoadType)

    fun onLoadIslandVideo(isLocal: Boolean, tagId: String, videos: List<Video>)

    fun onLoadFailed(isLocalData: Boolean)

    fun hasIslandData(tagId: String): Boolean
}
