package com.velberix.island.feed.comment.model

/**
 * The "more replies" row under a comment: which comment's replies to fetch (commentId, under
 * videoId), the paging cursor (after), the ids already shown at the top (topIds, topCommentId),
 * how many replies the comment has, and whether the row offers to expand or collapse.
 */
class CommentExpand {
    var commentId: String? = null
    var parentCommentId: String? = null
    var videoId: String? = null
    var after: String? = null
    var topIds: String? = null
    var topCommentId: String? = null
    var replyTo: String? = null
    var replyCount: Int = 0
    var expandStatus: ExpandStatus = ExpandStatus.EXPAND
    var state: ExpandState = ExpandState.EXPAND

    enum class ExpandStatus { COLLAPSE, EXPAND }

    enum class ExpandState { COLLAPSE, EXPAND, LOADING }
}
