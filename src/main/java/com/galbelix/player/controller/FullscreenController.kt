/*
 * Wires fullscreen and auto-hide behaviour onto the player controls found inside the parent.
 * bindViews locates the player view, the fullscreen button and the progress bar, and the playback
 * callbacks then swap the button icon and control how long the controller stays visible. The delay
 * given to setHideDelay is kept in hideDelayMs and applied whenever playback pauses or
 * resetHideDelay is called. Gesture seeking happens in two steps: previewSeek moves only the bar,
 * and confirmSeek also moves the player.
 */
package com.galbelix.player.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.galbelix.player.BasePlayerView
import com.galbelix.player.PlayerControl
import com.galbelix.player.ProgressTimerBar
import com.galbelix.player.R
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class FullscreenController(parent: ViewGroup) : BaseVideoController(parent) {
    private var basePlayerView: BasePlayerView? = null
    private var playerView: PlayerView? = null
    private var fullscreenButton: AppCompatImageView? = null
    private var progressBar: TimeBar? = null

    private var hideDelayMs: Int = 5000

    override fun bindViews(parent: ViewGroup) {
        // When the parent does not implement PlayerControl, every view field stays null and all
        // later calls on them become no-ops.
        basePlayerView = (parent as? PlayerControl)?.getPlayerView()
        playerView = basePlayerView?.getRealPlayerView()
        fullscreenButton = playerView?.findViewById(R.id.ic_fullscreen)
        progressBar = playerView?.findViewById<ProgressTimerBar>(R.id.exo_progress)
        fullscreenButton?.setOnClickListener(FullscreenClickListener(parent))
    }

    override fun onBufferStart() {
        playerView?.hideController()
    }

    override fun onPlayingChanged(playing: Boolean) {
        fullscreenButton?.setImageResource(
            if (playing) R.drawable.ic_video_landscape else R.drawable.ic_video_portrait
        )
        // While playing, the timeout is fixed at 5000 ms, so only paused playback uses the
        // configurable delay.
        playerView?.setControllerShowTimeoutMs(if (playing) 5000 else hideDelayMs)
    }

    override fun onProgressUpdate(position: Long) {
        // Showing an already visible controller again restarts its hide timeout
        if (hideDelayMs > 0 && playerView?.isControllerVisible == true) {
            playerView?.showController()
        }
    }

    fun previewSeek(position: Long) {
        basePlayerView?.notifySeek(position)
        (progressBar as? ProgressTimerBar)?.setPositionByGesture(position)
    }

    /**
     * The bar is moved only when it is a ProgressTimerBar, but the player seek runs either way.
     */
    fun confirmSeek(position: Long) {
        (progressBar as? ProgressTimerBar)?.setPositionByGestureConfirm(position)
        playerView?.player?.seekTo(position)
    }

    fun setHideDelay(delayMs: Int) {
        hideDelayMs = delayMs
        playerView?.setControllerShowTimeoutMs(delayMs)
    }

    fun resetHideDelay() {
        playerView?.setControllerShowTimeoutMs(hideDelayMs)
    }

    override fun onDestroy() {
    }

    internal class FullscreenClickListener(private val parent: ViewGroup) : View.OnClickListener {
        override fun onClick(v: View) {
            val context = parent.context
            // The parent's context must be an Activity because it is cast without a check; the
            // call passes 1 while in landscape and 0 while in portrait.
            val isFullscreen = !ScreenUtils.isPortrait()
            ScreenUtils.setOrientation(context as Activity, if (isFullscreen) 1 else 0)
        }
    }
}
