/*
 * Implemented by a class that can name its source page as a plain string.
 */
package com.velberix.island.feed.export

interface SourcePageProvider {

    fun getSourcePage(): String

}
