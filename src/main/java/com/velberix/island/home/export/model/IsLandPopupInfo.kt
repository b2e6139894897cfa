/*
 * Pairs an IslandInfo with a list of Video records, and either field may be null.
 */
package com.velberix.island.home.export.model

import com.velberix.island.feed.export.model.Video

data class IsLandPopupInfo(
    /** 岛屿信息 **/
    var islandInfo: IslandInfo?,
    /** 视频记录 **/
    var records: List<Video>?
)
