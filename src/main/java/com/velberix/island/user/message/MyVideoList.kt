package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.model.Video

/**
 * One page of a user's videos (works, likes or collection): the videos under "records", the
 * cursor of the next page ("" on the last) and the total. The cache edits videos in place, so the
 * default list is mutable.
 */
data class MyVideoList constructor(
  @SerializedName("records")
  val videos: List<Video> = ArrayList(),
  @SerializedName("after")
  var after: String = "",
  @SerializedName("total")
  val total: Int = 0
)
