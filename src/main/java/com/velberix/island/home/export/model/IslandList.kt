/*
 * Wraps a nullable list of IslandEntity, so a null list and an empty list are two different
 * states.
 */
package com.velberix.island.home.export.model

data class IslandList(
    var islands: List<IslandEntity>?,
) {
}
