/*
 * Links a required string id to a nullable Int distance, so a relation can exist without a known
 * distance.
 */
package com.velberix.island.home.export.model

data class Relation(
    var distance: Int?,
    var id: String
) {
}
