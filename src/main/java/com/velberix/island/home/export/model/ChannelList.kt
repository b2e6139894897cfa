/*
 * Wraps the top-level channels, which are read from the JSON key records; each one may hold its
 * own subchannels.
 */
package com.velberix.island.home.export.model

import com.google.gson.annotations.SerializedName

data class ChannelList(
    @SerializedName("records") val records: List<Channel> = arrayListOf()
)
