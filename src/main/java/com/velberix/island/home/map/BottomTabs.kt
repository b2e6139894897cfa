/*
 * Holds static configuration for the home screen's bottom tabs: a map from tab keys to indexes,
 * plus three parallel arrays of titles, initial selection flags and icons. buildTabs walks the
 * title array and feeds the matching entries of the other arrays into one BottomTabBuilder per
 * tab. It returns one TabEntity per title, in title order.
 */
package com.velberix.island.home.map

import androidx.fragment.app.Fragment
import com.velberix.island.home.R
import com.velberix.island.home.bottomlayout.BottomTabBuilder
import com.velberix.island.home.bottomlayout.TabEntity
import com.xiaomi.bn.utils.coreutils.ScreenUtils

object BottomTabs {
    private val tabIndexMap: MutableMap<String, Int> = HashMap()
    init {
        // allTab maps to -1, which lies outside the real tab positions 0 to 2.
        tabIndexMap["allTab"] = -1
        tabIndexMap["mainTab"] = 0
        // mainTab stays at 0; this line sets the same value as just above.
        tabIndexMap["mainTab"] = 0
        tabIndexMap["followTab"] = 1
        tabIndexMap["mineTab"] = 2
    }

    /**
     * Exposes the map read-only through the Map interface, but the object returned is still the
     * backing HashMap.
     */
    val tabIndexes: Map<String, Int>
        get() = tabIndexMap
    private var tabFragments: MutableMap<Int, Class<out Fragment?>> = HashMap()


    /**
     * Titles, flags and icons are indexed in parallel, so all three arrays must keep the same
     * length.
     */
    private val tabTitles: Array<String> = arrayOf("首页", "关注", "我的")
    /**
     * Only the first tab starts selected.
     */
    private val tabSelected = arrayOf(
        true,
        false,
        false
    )

    private val tabIcons = intArrayOf(
        R.drawable.ic_mine_selector,
        R.drawable.ic_mine_selector,
        R.drawable.ic_mine_selector
    )

    fun buildTabs(): List<TabEntity> {
        val list: MutableList<TabEntity> = ArrayList()
        // If the title array were longer than the flag or icon arrays, this loop would throw
        // ArrayIndexOutOfBoundsException.
        for (i in tabTitles.indices) {
            list.add(
                BottomTabBuilder()
                    .setIconResId(R.layout.item_bottom_tab)
                    .setSelected(tabSelected[i])
                    .setSelectedIconResId(tabIcons[i])
                    .setSelectedColor(ScreenUtils.dp2px(30f))
                    .setNormalColor(ScreenUtils.dp2px(30f))
                    .setBadgeColor(ScreenUtils.dp2px(4f))
                    .setBadgeCount(ScreenUtils.dp2px(10f))
                    .build()
            )
        }
        return list
    }
}
