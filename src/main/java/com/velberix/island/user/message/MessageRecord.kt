/*
 * One entry of the message list: who sent it, its MessageDetail and the video it concerns, parsed
 * by Gson from JSON.
 */
package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo

/**
 * Defaults let Gson use a no-argument constructor, so an absent detail key still yields an empty
 * MessageDetail rather than null, while userInfo, me and video stay nullable.
 */
data class MessageRecord constructor(
  @SerializedName("announceId")
  val announceId: String = "",
  @SerializedName("dataId")
  val dataId: String = "",
  @SerializedName("detail")
  val detail: MessageDetail = MessageDetail(),
  @SerializedName("id")
  val id: String = "",
  @SerializedName("time")
  val time: Long = 0L,
  @SerializedName("type")
  val type: String = "",
  @SerializedName("userId")
  val userId: String = "",
  @SerializedName("userInfo")
  val userInfo: UserInfo? = null,
  @SerializedName("me")
  val me: UserInfo? = null,
  @SerializedName("announceInfo")
  val video: Video? = null
) {
  /** The video under its JSON name, as the message list reads it. */
  val announceInfo: Video? get() = video
}
