/*
 * Gson-mapped reply to comment creation: the new comment id, the awarded coins and a task-finished
 * flag.
 */
package com.velberix.island.feed.comment.model

import com.google.gson.annotations.SerializedName

data class PostCommentResult(
    @SerializedName("createdCommentId") var commentId: String? = "",
    @SerializedName("awardCoin") var awardCoin: Int = 0,
    @SerializedName("finishTaskResult") var awardTaskFinished: Boolean = false
)
