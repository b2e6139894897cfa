package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's unread notices: replies, likes and new fans, and their sum.
 */
data class UnReadMessage constructor(
  @SerializedName("replyCount")
  val replyCount: Int = 0,
  @SerializedName("likeCount")
  val likeCount: Int = 0,
  @SerializedName("fansCount")
  val fansCount: Int = 0,
  @SerializedName("total")
  val total: Int = 0
)
