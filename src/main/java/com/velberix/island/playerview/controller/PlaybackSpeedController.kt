/*
 * Shows a tappable playback-speed label on top of the player, opens a speed picker when the label
 * is tapped, and applies the chosen speed to the player with a short toast. bindViews must run
 * first: it creates the label and looks up the player, and every other method works through those
 * nullable fields, so before that they do nothing. The label's position follows orientation and
 * layout mode, and its visibility follows the playback lifecycle and the controller. The speed
 * goes back to 1.0x on stop and whenever different video data is bound.
 */
package com.velberix.island.playerview.controller

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.velberix.island.playerview.R
import com.velberix.island.playerview.SpeedChangeListener
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.SpeedPickerDialog
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.player.BasePlayerView
import com.galbelix.player.PlayerControl
import com.galbelix.player.VideoData
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * Speed label drawn over the player. It stays invisible until playback starts (onStart) and goes
 * back to invisible when playback is reset (onStop).
 */
class PlaybackSpeedController(parent: ViewGroup) : BaseVideoController(parent) {
    private var speedText: AppCompatTextView? = null
    private var speedPanel: SpeedPickerDialog? = null
    private var playerView: BasePlayerView? = null
    private var videoData: VideoData? = null

    override fun bindViews(group: ViewGroup) {
        // The player is found only when the group implements PlayerControl; otherwise it stays
        // null and every speed call below does nothing.
        this.playerView = (group as? PlayerControl)?.getPlayerView()
        val tv = AppCompatTextView(group.context)
        tv.setTextColor(ContextCompat.getColor(group.context, R.color.white))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tv.gravity = Gravity.CENTER
        tv.typeface = Typeface.createFromAsset(tv.resources.assets, "fonts/Mitype2018-100.otf")
        tv.text = "1.0x"
        this.speedText = tv

        // 40dp square pinned top-end with a 42dp end margin until applyLayoutMode moves it.
        val lp = FrameLayout.LayoutParams(ScreenUtils.dp(40F), ScreenUtils.dp(40F))
        lp.gravity = Gravity.END or Gravity.TOP
        lp.marginEnd = ScreenUtils.dp(42F)
        group.addView(tv, lp)

        speedText?.setOnClickListener {
            // In landscape the player's controller is hidden before the picker opens, so the two
            // do not overlap.
            if (ScreenUtils.isLandscape()) {
                playerView?.getRealPlayerView()?.hideController()
            }
            showSpeedPanel()
        }
        // Hidden until onStart makes it visible.
        speedText?.visibility = View.INVISIBLE
    }

    private fun showSpeedPanel() {
        val context = speedText?.context ?: return
        // The picker starts from 1f when there is no player.
        val speed = playerView?.getSpeed() ?: 1f
        speedPanel = SpeedPickerDialog(context, speed, object : SpeedChangeListener {
            override fun onSpeedChanged(newSpeed: Float) {
                // Built from Float.toString, so 1.5f gives "1.5x" and 2f gives "2.0x".
                val text = "${newSpeed}x"
                speedText?.text = text
                playerView?.setSpeed(newSpeed)
                playerView?.onDetach()

                val toast = CustomToast.ToastFactory.makeText(text, Toast.LENGTH_SHORT)
                toast.setMessageGravity(Gravity.CENTER)
                // The vertical offset is half of the player height minus 37dp, using integer
                // division; for example, a 600px height with 37dp = 111px gives (600 - 111) / 2 =
                // 244px.
                toast.setToastGravity(
                    Gravity.TOP,
                    0,
                    ((playerView?.getHeight() ?: 0) - ScreenUtils.dp(37F)) / 2
                )
                toast.show()
            }
        })
        speedPanel?.show()
    }

    /**
     * Landscape ignores mode and pins the label bottom-end. Portrait pins it top-end with a 50dp
     * end margin and a top margin of 32dp in IMMERSIVE mode or 6dp otherwise.
     */
    fun applyLayoutMode(mode: PlayerViewMode) {
        val lp = speedText?.layoutParams as? FrameLayout.LayoutParams
        if (ScreenUtils.isLandscape()) {
            lp?.gravity = Gravity.END or Gravity.BOTTOM
            lp?.marginEnd = ScreenUtils.dp(16f)
            lp?.topMargin = 0
            lp?.bottomMargin = ScreenUtils.dp(11F)
        } else {
            if (mode == PlayerViewMode.IMMERSIVE) {
                lp?.gravity = Gravity.END or Gravity.TOP
                lp?.marginEnd = ScreenUtils.dp(50F)
                lp?.topMargin = ScreenUtils.dp(32f)
                lp?.bottomMargin = 0
            } else {
                lp?.gravity = Gravity.END or Gravity.TOP
                lp?.topMargin = ScreenUtils.dp(6f)
                lp?.marginEnd = ScreenUtils.dp(50F)
                lp?.bottomMargin = 0
            }
        }
        // Assigning the params back makes the view lay out again with the new gravity and margins.
        speedText?.layoutParams = lp
    }

    /**
     * Any open picker is closed, and the layout is always recomputed as IMMERSIVE whatever
     * isFullScreen is.
     */
    override fun onFullScreenChanged(isFullScreen: Boolean) {
        speedPanel?.dismiss()
        applyLayoutMode(PlayerViewMode.IMMERSIVE)
        val playerState = playerView?.getPlayerState()
        if (!isFullScreen) {
            // Only on leaving full screen, and only when the label is not already shown while the
            // player is playing, resumed or paused.
            if (speedText?.isShown == false) {
                if (playerState == PlayerState.PLAY || playerState == PlayerState.RESUME || playerState == PlayerState.PAUSE) {
                    speedText?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onControllerVisibilityChanged(visible: Boolean) {
        val playerState = playerView?.getPlayerState()
        // Unlike onFullScreenChanged, BUFFERING also counts here; in any other state the label's
        // visibility is left unchanged.
        if (playerState == PlayerState.PLAY || playerState == PlayerState.RESUME || playerState == PlayerState.PAUSE|| playerState == PlayerState.BUFFERING) {
            speedText?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

    }

    override fun onDestroy() {

    }

    override fun bindVideoData(videoData: VideoData) {
        // Rebinding equal data keeps the current speed; only new data resets it.
        if (videoData == this.videoData) return
        this.videoData = videoData
        resetSpeed()
    }

    private fun resetSpeed() {
        speedText?.text = "1.0x"
        playerView?.setSpeed(1f)
    }

    /**
     * Stopping resets the speed to 1.0x and hides the label until the next onStart.
     */
    override fun onStop() {
        resetSpeed()
        speedText?.visibility = View.INVISIBLE
    }

    override fun onStart() {
        speedText?.visibility = View.VISIBLE
    }
}
