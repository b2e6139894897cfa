package com.velberix.island.home.view

import com.velberix.island.home.HomeResources

/**
 * These arrays are indexed by tab position and follow the home, follow, mine order used in
 * TabContentLayout.
 */
val titles = arrayOf("首页", "关注", "我的")

val icons = arrayOf(
    HomeResources.DrawableIds.ic_tab_home,
    HomeResources.DrawableIds.ic_tab_follow,
    HomeResources.DrawableIds.ic_tab_mine
)

val selectedIcons = arrayOf(
    HomeResources.DrawableIds.ic_tab_home_selected,
    HomeResources.DrawableIds.ic_tab_follow_selected,
    HomeResources.DrawableIds.ic_tab_mine_selected
)

val checked = Array(3) { false }
