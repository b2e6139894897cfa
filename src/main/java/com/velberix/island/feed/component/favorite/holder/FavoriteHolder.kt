/*
 * Declares an empty interface whose only member is an empty companion object.
 */
package com.velberix.island.feed.component.favorite.holder

interface FavoriteHolder {

    companion object
}
