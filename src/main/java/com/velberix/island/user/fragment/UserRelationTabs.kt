package com.velberix.island.user.fragment

/**
 * The pages of UserRelationListActivity, in order: index 0 the follows, index 1 the fans.
 */
object UserRelationTabs {

    private val tabs: Array<String> = arrayOf("关注", "粉丝")

    fun getTabs(): Array<String> {
        return tabs
    }
}
