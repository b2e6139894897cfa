package com.velberix.island.home.export

/**
 * The main screen's selected tab, for the feed: the card feed lives on the home tab (0). The map
 * (-1) and the other tabs leave it unselected.
 */
object HomeState {
    private var selectedTab = 0

    @JvmStatic
    fun setSelectedTab(tab: Int) {
        selectedTab = tab
    }

    @JvmStatic
    fun isCardTabSelected(): Boolean = selectedTab == 0
}
