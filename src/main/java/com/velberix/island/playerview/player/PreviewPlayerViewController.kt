/*
 * Starts playback with a chosen resize mode or with the player's default one. playVideo stores the
 * mode before calling play, and attachVideo reads that stored mode after the base attach step.
 */
package com.velberix.island.playerview.player

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.galbelix.player.PlayerControl
import com.galbelix.player.VideoData

class PreviewPlayerViewController(context: Context, lifecycle: Lifecycle) : BasePlayerViewController(context, lifecycle) {
    /**
     * Starts at 0, not negative, so if attachVideo runs before any playVideo call, mode 0 is still
     * applied.
     */
    private var resizeMode = 0

    fun playVideo(videoData: VideoData, playerControl: PlayerControl, resizeMode: Int) {
        this.resizeMode = resizeMode
        play(videoData, playerControl)
    }

    fun playVideoDefault(videoData: VideoData, playerControl: PlayerControl) {
        playVideo(videoData, playerControl, -1)
    }

    override fun attachVideo(videoData: VideoData, playerControl: PlayerControl) {
        super.attachVideo(videoData, playerControl)
        // A negative value keeps the player's own resize mode
        if (resizeMode >= 0) {
            // If either view in this chain is null, nothing happens and no error is raised.
            playerControl.getPlayerView()?.getRealPlayerView()?.setResizeMode(resizeMode)
        }
    }
}
