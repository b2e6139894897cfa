package com.velberix.island.user.export.model

/**
 * The header of the follow feed: the users and the islands the signed-in user follows.
 */
data class FocusDataEntity(
    var friendData: UserRelationData? = null,
    var islandData: UserIslandData? = null
)
