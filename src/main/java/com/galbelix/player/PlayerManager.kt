/*
 * Holds one app-wide Player and a flag saying whether playback has begun. initPlayer creates the
 * player through PlayerFactory on its first effective call and ignores later calls. acquirePlayer
 * and getPlayer both return that player, and both return null until initPlayer has created it.
 * Only acquirePlayer also sets the flag.
 */
package com.galbelix.player

import android.content.Context
import com.google.android.exoplayer2.Player
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object PlayerManager {
    @JvmField
    var quickRedirect: ChangeQuickRedirect? = null
    private var player: Player? = null
    private var playbackStarted = false
    fun setPlaybackStarted(started: Boolean) {
        playbackStarted = started
    }

    fun isPlaybackStarted(): Boolean {
        return playbackStarted
    }

    fun initPlayer(context: Context) {
        if (PatchProxy.proxy(
            arrayOf(context),
            this,
            quickRedirect,
            false,
            8116,
            arrayOf(Context::class.java),
            Void.TYPE
        ).isSupported
        ) {
            return
        }

        if (player != null) {
            // player already initialized
            return
        }
        player = PlayerFactory.createPlayer(context)
    }

    /**
     * Sets playbackStarted even when no player exists yet.
     */
    fun acquirePlayer(): Player? {
        playbackStarted = true
        return player
    }

    fun getPlayer(): Player? {
        return player
    }
}
