/*
 * Supplies the two fixed tab titles; the first one selects the user-list page.
 */
package com.velberix.island.user.activity

object UserFollowTabs {

    private val tabNames: Array<String> = arrayOf(
            "用户",
            "岛屿"
    )

    fun getTabNames(): Array<String> {
        return tabNames
    }

}
