/*
 * A page of the user's videos, parsed by Gson.
 */
package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName
import com.velberix.island.feed.export.model.Video

/**
 * Only after is a var, so a page's cursor can be reassigned in place.
 */
data class MyVideo constructor(
  @SerializedName("records")
  val videos: List<Video> = ArrayList(),
  @SerializedName("after")
  var after: String = "",
  @SerializedName("total")
  val total: Int = 0
)
