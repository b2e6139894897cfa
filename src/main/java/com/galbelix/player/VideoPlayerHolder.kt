/*
 * Owns one player for a caller. It either borrows the shared player from PlayerManager or builds
 * its own through PlayerFactory, and release handles each case differently.
 */
package com.galbelix.player

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

class VideoPlayerHolder() {

    private var player: Player? = null
    private var released: Boolean = false
    private var fromShared: Boolean = false

    fun initialize(context: Context, shareBySession: Boolean = false) {
        released = false
        
        // Borrows the shared player when playback has not started or sharing is requested.
        // Otherwise it builds a private one.
        player = if (!PlayerManager.isPlaybackStarted() || shareBySession) {
            PlayerManager.acquirePlayer().also { fromShared = true }
        } else {
            PlayerFactory.createPlayer(context)
        }
    }

    fun getExoPlayer(): SimpleExoPlayer? = player as? SimpleExoPlayer

    fun release() {
        released = true

        // A borrowed player is not released. The holder only clears the started flag and drops its
        // reference.
        if (fromShared) {
            PlayerManager.setPlaybackStarted(false)
            fromShared = false
            player = null
        } else {
            player?.release()
            player = null
        }
    }
}
