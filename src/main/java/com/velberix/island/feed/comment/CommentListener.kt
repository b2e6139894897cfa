package com.velberix.island.feed.comment

/**
 * Told when the comment box of a CommentBar is tapped, so the host can open its comment input.
 */
interface CommentListener {
    fun openCommentInput()
}
