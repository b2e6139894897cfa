/*
 * Message details parsed from JSON by Gson, with each field read from the key named in its
 * @SerializedName.
 */
package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can use the no-argument constructor, and absent keys
 * leave empty strings, online and rootOnline true, and parentOnline false.
 */
data class MessageDetail constructor(
  @SerializedName("id")
  val id: String = "",
  @SerializedName("content")
  val content: String = "",
  @SerializedName("rootCommentId")
  val rootCommentId: String = "",
  @SerializedName("parentContent")
  val parentContent: String = "",
  @SerializedName("parentId")
  val parentId: String = "",
  @SerializedName("online")
  val online: Boolean = true,
  @SerializedName("rootOnline")
  val rootOnline: Boolean = true,
  @SerializedName("parentOnline")
  val parentOnline: Boolean = false
)
