package com.velberix.island.feed.comment

/**
 * Single callback that closes whichever comment surface implements it.
 */
interface CommentListener {
    fun dismiss()
}
