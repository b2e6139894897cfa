/*
 * Holds one Gson-mapped page of comments: a total count, an after string, hot comments, the main
 * records list and an optional top comment.
 */
package com.velberix.island.feed.comment.model

import com.google.gson.annotations.SerializedName

data class CommentResponse(
    @SerializedName("total") var total: Int = 0,
    @SerializedName("after") var after: String = "",
    @SerializedName("hotComments") var hotCommentList: List<Comment> = emptyList(),
    @SerializedName("records") var commentList: ArrayList<Comment> = arrayListOf(),
    @SerializedName("top") var top: Comment? = null
)
