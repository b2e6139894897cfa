/*
 * Groups a PlayerView, a SimpleExoPlayer and a media URL behind getters; the URL is the only field
 * with a setter, and it accepts null.
 */
package com.velberix.island.feed.view.player

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

internal class PlayerHolder {

    private var playerView: PlayerView? = null
    private var player: SimpleExoPlayer? = null
    private var url: String? = null

    fun getPlayer(): SimpleExoPlayer? {
        return player
    }

    fun getPlayerView(): PlayerView? {
        return playerView
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun getUrl(): String? {
        return url
    }
}
