/*
 * Holds one island's display data: its ids and names, its follow, update and video counts, and the
 * follow state. All fields are mutable, and bgColor starts as the string #BF000000 when no value
 * is given.
 */
package com.velberix.island.home.export.model

data class IslandInfo(
    var tagId: String? = "",
    var iconUrl: String? = "",
    var islandName: String? = "",
    var tagName: String? = "",
    var followCount: Long = 0,
    var updateCount: Long = 0,
    var isFollow: Boolean = false,
    var videoCount: Long = 0,
    var followerNickName: String? = "",
    var bgColor: String? = "#BF000000"
) {
}
