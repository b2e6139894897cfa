/*
 * A record of one like, giving who acted, when, and on which video, parsed by Gson from JSON.
 */
package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo

/**
 * The JSON keys operatorInfo and videoInfo fill userInfo and video, while the body getters expose
 * them again under those key names.
 */
data class MessageLikedRecord constructor(
  @SerializedName("id")
  val id: String = "",
  @SerializedName("type")
  val type: String = "",
  @SerializedName("announceId")
  val announceId: String = "",
  @SerializedName("dataId")
  val dataId: String = "",
  @SerializedName("actBy")
  val actBy: Long = 0,
  @SerializedName("desc")
  val desc: String = "",
  @SerializedName("time")
  val time: Long = 0,
  @SerializedName("operatorInfo")
  val userInfo: UserInfo? = null,
  @SerializedName("videoInfo")
  val video: Video? = null
) {
  /** The user and the video under their JSON names, as the likes list reads them. */
  val operatorInfo: UserInfo? get() = userInfo
  /**
   * Computed on each read with no backing field, so it always matches video and is left out of
   * equals, hashCode and copy.
   */
  val videoInfo: Video? get() = video
}
