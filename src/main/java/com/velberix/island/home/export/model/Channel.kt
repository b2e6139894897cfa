/*
 * Describes one channel in a recursive tree: the JSON key subChannel fills subChannels with child
 * Channel objects, so a channel can nest to any depth.
 */
package com.velberix.island.home.export.model

import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("channelName") val channelName: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("subChannel") val subChannels: List<Channel> = arrayListOf()
)
