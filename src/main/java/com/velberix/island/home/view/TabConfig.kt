/*
 * Holds per-tab arrays of titles, normal icons, selected icons and checked flags, all indexed by
 * the same tab position.
 */
package com.velberix.island.home.view

import com.velberix.island.home.R

object TabConfig {
val titles = arrayOf("首页", "关注", "我的")

val icons = arrayOf(
    R.drawable.ic_tab_home,
    R.drawable.ic_tab_follow,
    R.drawable.ic_tab_mine
)

val selectedIcons = arrayOf(
    R.drawable.ic_tab_home_selected,
    R.drawable.ic_tab_follow_selected,
    R.drawable.ic_tab_mine_selected
)

val checked = Array(3) { false }
}
