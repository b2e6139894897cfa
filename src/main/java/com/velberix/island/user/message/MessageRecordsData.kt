/*
 * One page of records of any type, with the cursor and flag that lead to the next page.
 */
package com.velberix.island.user.message

import com.google.gson.annotations.SerializedName

/**
 * With out T, a page of MessageRecord can be passed where a page of a supertype is expected;
 * hasMore defaults to true.
 */
data class MessageRecordsData<out T> constructor(
  @SerializedName("total")
  val total: Int = 0,
  @SerializedName("after")
  val after: String? = null,
  @SerializedName("hasMore")
  val hasMore: Boolean = true,
  @SerializedName("records")
  val records: List<T> = ArrayList()
)
