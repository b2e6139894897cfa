package com.velberix.island.user.export

/**
 * The card feed's name for the follow tracking of AttentionTracker.
 */
object UserStat {
    fun trackFollow(isFollow: Boolean, pageName: String?, authorId: String?, authorName: String?, guideType: Int = 0) =
            AttentionTracker.reportAuthorAttention(isFollow, pageName, authorId, authorName, guideType)
}
