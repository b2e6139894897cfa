/*
 * Holds process-wide comment state in thread-safe collections: cached reply pages under string
 * keys, and comments marked hidden.
 */
package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CommentRegistry {
    val cachedReplyPages = ConcurrentHashMap<String, CopyOnWriteArrayList<Pair<String, CommentResponse>>>()
    val hiddenComments =  CopyOnWriteArrayList<Comment>()
}
