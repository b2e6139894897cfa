/*
 * Maps each Comment to the Int key ItemBinder asks for, using the comment's own getItemType value
 * unchanged.
 */
package com.velberix.island.feed.comment.ui

import com.velberix.island.feed.comment.model.Comment
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder

object SortKeySelector : ItemBinder<Comment, Int> {
    override fun map(comment: Comment): Int {
        return getSortKey(comment)
    }

    private fun getSortKey(comment: Comment): Int {
        return comment.getItemType()
    }
}
