/*
 * Turns touch gestures over a video player into volume, brightness, seeking, temporary
 * fast-forward and drag-to-shrink effects, and shows their values in a floating MediaIndicator.
 * bindViews builds the GestureLayout, which then calls back into the GestureCallBack methods here.
 * onGestureStart records the current brightness and volume, so the later change callbacks work
 * from that starting point. The end and cancel callbacks hide the indicator, clear the seek
 * tracking, and then either end the fast-forward or animate the content back. While isSpeedBoosted
 * is set by a long press, the volume, brightness and seek-preview callbacks return without acting.
 */
package com.velberix.island.playerview.controller

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.media.AudioManager
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout

import com.google.android.exoplayer2.ui.PlayerControlView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.playerview.R
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.player.ShortVideoPlayerView
import com.galbelix.player.BasePlayerView
import com.galbelix.player.PlayerControl
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.controller.FullscreenController
import com.galbelix.player.controller.gesture.GestureLayout
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class PlayerGestureController(parent: ViewGroup) : BaseVideoController(parent), GestureLayout.GestureCallBack {
    private var playerView: BasePlayerView? = null
    private var gestureLayout: GestureLayout? = null

    private var indicator: MediaIndicator? = null
    private var audioManager: AudioManager? = null
    private var contentLayout: ViewGroup? = null
    /**
     * Set by onLongPress and cleared only by endSpeedBoost; onSeekEnd does not check it.
     */
    private var isSpeedBoosted = false
    /**
     * Handed to the gesture layout whenever the player is not fullscreen; in fullscreen 0.5 is
     * always used instead.
     */
    private var sideCutValue = 0.5f
    private var progressController: FullscreenController? = null
    /**
     * -1 means no seek preview has happened yet in the current gesture; every gesture start, end
     * and cancel resets it.
     */
    private var lastSeekPosition = -1L

    override fun bindViews(parent: ViewGroup) {
        playerView = (parent as? PlayerControl)?.getPlayerView()
        contentLayout = playerView?.getPlayerContentLayout()
        gestureLayout = GestureLayout(parent.context)
        gestureLayout!!.setGestureCallBack(this)
        progressController = playerView?.getRootPlayerController() as? FullscreenController
        val realPlayerView = playerView?.getRealPlayerView()
        val gestureView = realPlayerView?.findViewById<View?>(R.id.gesture_view_placeholder)
        if (gestureView != null && realPlayerView != null) {
            // Put the gesture layer where the layout reserved a placeholder for it
            gestureLayout!!.id = R.id.gesture_view
            gestureLayout!!.layoutParams = gestureView.layoutParams
            // Reusing the placeholder's index keeps the gesture layer in the same stacking order
            // among its siblings.
            val index = realPlayerView.indexOfChild(gestureView)
            realPlayerView.removeView(gestureView)
            realPlayerView.addView(gestureLayout, index)
        } else {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the layer covers the whole parent.
            parent.addView(gestureLayout, ViewGroup.LayoutParams(-1, -1))
        }
        indicator = MediaIndicator(parent.context)
        indicator!!.setMinWidth(ScreenUtils.dp2px(105.0f))
        val lp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(33.0f))
        lp.gravity = Gravity.CENTER
        indicator!!.visibility = View.GONE
        gestureLayout!!.addView(indicator, lp)
        // Must come after the indicator is created, because both init methods write into it
        // through safe calls and would otherwise drop the values silently.
        this.initAudioManager()
        this.initBrightness()
        // The divisor is converted to float so the ratio is not cut to 0; brightness 128 of 255
        // gives about 0.502, and volume 5 of 15 gives 0.333.
        val ratioX: Float = indicator!!.currentBrightness / indicator!!.maxBrightness.toFloat()
        val ratioY: Float = indicator!!.currentVolume / indicator!!.maxVolume.toFloat()
        gestureLayout!!.setInitialRatio(ratioX, ratioY)
    }

    private fun initAudioManager() {
        // "audio" is the audio service name. If anything other than an AudioManager comes back,
        // audioManager stays null and the indicator keeps its default volume values.
        val am: Any? = AppContext.getApplicationContext().getSystemService("audio")
        if (am is AudioManager) {
            audioManager = am
            // -2 is AudioManager.MODE_INVALID, which is replaced by the normal mode.
            if (audioManager!!.getMode() == -2) {
                audioManager!!.setMode(AudioManager.MODE_NORMAL)
            }
            indicator?.currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            indicator?.maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }
    }

    private fun initBrightness() {
        indicator?.maxBrightness = 255
        indicator?.currentBrightness = this.systemBrightness
    }

    /**
     * Reads the system-wide brightness setting on its 0–255 scale. If the read throws, it falls
     * back to full brightness, 255.
     */
    private val systemBrightness: Int
        get() {
            var brightness: Int = 255
            try {
                brightness = Settings.System.getInt(AppContext.getApplicationContext().getContentResolver(), "screen_brightness")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return brightness
        }

    /**
     * Stores the value for non-fullscreen use and applies it at once.
     */
    fun setSideCutValue(sideCutValue: Float) {
        this.sideCutValue = sideCutValue
        gestureLayout?.setBothSideCutValue(sideCutValue)
    }

    fun setIndicatorTopMargin(topMargin: Int) {
        indicator?.indicatorTopMargin = topMargin
    }

    override fun onDisable() {
        indicator?.visibility = View.INVISIBLE
        gestureLayout?.setGestureEnabled(false)
    }

    override fun onEnable() {
        gestureLayout?.setGestureEnabled(true)
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        gestureLayout?.setBothSideCutValue(if (isFullScreen) 0.5f else sideCutValue)
    }

    override fun onGestureStart() {
        // Uses the window brightness rather than the system setting as the starting point, so a
        // drag continues from any earlier gesture's adjustment.
        indicator?.currentBrightness = this.getWindowBrightness()
        indicator?.currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        lastSeekPosition = -1
    }

    /**
     * A negative screenBrightness means the window has no override and follows the system. That
     * case is treated as 0.1, which gives 25. A context that is not an Activity gives 0. For
     * example, 0.5 becomes 127.
     */
    private fun getWindowBrightness(): Int {
        val activity: Activity? = gestureLayout?.getContext() as? Activity
        if (activity != null) {
            var brightness: Float = activity.getWindow().getAttributes().screenBrightness
            if (brightness < 0) {
                brightness = 0.1f
            }

            return (brightness * 255).toInt()
        }

        return 0
    }

    /**
     * Clamps to the range 0.1–1 before writing, so a drag to zero still leaves the window at 0.1.
     */
    private fun setWindowBrightness(brightness: Float) {
        var brightness = brightness
        val activity: Activity? = gestureLayout?.getContext() as? Activity
        if (activity != null) {
            if (brightness > 1) {
                brightness = 1f
            } else if (brightness < 0.1f) {
                brightness = 0.1f
            }

            val lp: WindowManager.LayoutParams = activity.getWindow().getAttributes()
            lp.screenBrightness = brightness
            activity.getWindow().setAttributes(lp)
        }
    }

    /**
     * Toggles the player's controller depending on whether the root control view is currently
     * visible.
     */
    override fun onSingleTap() {
        val controlView: PlayerControlView? = playerView?.getRootPlayerControlView()

        if (controlView != null && controlView.isVisible()) {
            playerView?.getRealPlayerView()?.hideController()
        } else {
            playerView?.getRealPlayerView()?.showController()
        }
    }

    /**
     * Playing or resumed states call stop(), and a paused state calls play(). Any other state does
     * nothing.
     */
    override fun onDoubleTap() {
        if ((playerView?.getPlayerState() == PlayerState.PLAY) ||
            playerView?.getPlayerState() == PlayerState.RESUME
        ) {
            playerView?.stop()
        } else if (playerView?.getPlayerState() == PlayerState.PAUSE) {
            playerView?.play()
        }
    }

    override fun onDown(e: MotionEvent) {
    }

    /**
     * offsetY is a fraction of the maximum volume, added to the volume captured at gesture start.
     * With 5 of 15 and an offset of 0.2 the result is 8. An offset of -0.5 gives -2.5, which is
     * clamped to 0. The flag 0 asks the system not to show its own volume UI.
     */
    override fun onVolumeChange(offsetY: Float) {
        if (isSpeedBoosted) return

        val maxVolume: Int = indicator?.maxVolume ?: 0
        val curVolume: Int = indicator?.currentVolume ?: 0

        var volume: Float = curVolume + maxVolume * offsetY
        if (volume < 0) {
            volume = 0f
        }

        if (volume > maxVolume) {
            volume = maxVolume.toFloat()
        }

        indicator?.showVolume(volume.toInt())
        audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
    }

    /**
     * Works the same way as the volume change on the 0–255 scale. Starting from 128 with an offset
     * of 0.1 gives 153.5, so the indicator shows 153 and the window gets about 0.6.
     */
    override fun onBrightnessChange(offsetY: Float) {
        if (isSpeedBoosted) return

        val maxBrightness: Int = indicator?.maxBrightness ?: 0
        val curBrightness: Int = indicator?.currentBrightness ?: 0

        var brightness: Float = curBrightness + maxBrightness * offsetY
        if (brightness < 0) {
            brightness = 0f
        }

        if (brightness > maxBrightness) {
            brightness = maxBrightness.toFloat()
        }

        indicator?.showBrightness(brightness.toInt())
        this.setWindowBrightness(brightness / maxBrightness)
    }

    /**
     * The content shrinks by the drag distance as a share of the player height and moves against
     * the drag. Height 1000 with offset 200 gives scale 0.8 and translationY -200. If the height
     * is unknown (0), the scale stays 1.
     */
    override fun onVerticalDrag(offsetY: Float) {
        val playerHeight: Int = playerView?.height ?: 0
        var scale: Float = 1f
        if (playerHeight > 0) {
            scale = 1 - Math.abs(offsetY) / playerHeight
        }

        contentLayout?.scaleX = scale
        contentLayout?.scaleY = scale
        contentLayout?.translationY = -offsetY
    }

    /**
     * Posts an empty string on this LiveEventBus key; subscribers react to the event, not the
     * payload.
     */
    override fun onScrollUp() {
        LiveEventBus.get<Any>("player_scrolled_up").post("")
    }

    override fun onScrollDown() {
        LiveEventBus.get<Any>("player_scrolled_down").post("")
    }

    /**
     * Only previews the new position. The indicator shows whole seconds, so 95,500 ms appears as
     * 95. The player view is given false here and true in onSeekEnd.
     */
    override fun onSeekChange(offsetX: Float) {
        if (isSpeedBoosted) return

        val range: LongArray = this.computeSeekRange(offsetX)
        val newPos: Long = range[0]
        val total: Long = range[1]

        val prevDeviationSign: Int
        if (lastSeekPosition == -1L) {
            val currentPosition: Long = playerView?.getRealPlayerView()?.getPlayer()?.getCurrentPosition() ?: 0L
            prevDeviationSign = java.lang.Long.compare(currentPosition, newPos)
        } else if (lastSeekPosition != newPos) {
            prevDeviationSign = java.lang.Long.compare(lastSeekPosition, newPos)
        } else {
            val currentPosition: Long = playerView?.getRealPlayerView()?.getPlayer()?.getDuration() ?: 0L
            prevDeviationSign = java.lang.Long.compare(currentPosition, newPos)
        }

        lastSeekPosition = newPos

        indicator?.showTimeProgress(newPos / 1000, total / 1000)
        progressController?.previewSeek(newPos)

        (playerView as? ShortVideoPlayerView)?.updateProgressState(range[0], false)
    }

    /**
     * Recomputes the target from the final offset rather than reusing lastSeekPosition, then
     * commits it.
     */
    override fun onSeekEnd(offsetX: Float) {
        val range: LongArray = this.computeSeekRange(offsetX)
        progressController?.confirmSeek(range[0])

        (playerView as? ShortVideoPlayerView)?.updateProgressState(range[0], true)
    }

    /**
     * Returns [newPosition, duration] in milliseconds. A full-width offset spans the whole
     * duration for videos up to ten minutes. Longer videos use a fifth of the duration in
     * landscape and a tenth in portrait. For a 20-minute portrait video with offset 0.5 that is
     * 1,200,000/10 × 0.5, or +60,000 ms. The result is clamped between 1 and the duration.
     */
    private fun computeSeekRange(offsetX: Float): LongArray {
        val total: Long = playerView?.getRealPlayerView()?.getPlayer()?.getDuration() ?: 0L
        val current: Long = playerView?.getRealPlayerView()?.getPlayer()?.getCurrentPosition() ?: 0L

        // Videos longer than ten minutes only seek over a fraction of their duration per full swipe
        val deltaBase: Long
        if (ScreenUtils.isLandscape()) {
            deltaBase = if (total <= 0) 0 else if (total > 600 * 1000L) (total / 5) else total
        } else {
            deltaBase = if (total <= 0) 0 else if (total > 600 * 1000L) (total / 10) else total
        }

        var newPosition: Long = current + (deltaBase * offsetX).toLong()
        if (newPosition < 0) newPosition = 1

        return longArrayOf(
            if (newPosition > total) total else newPosition,
            total
        )
    }

    /**
     * Does the same cleanup as onGestureCancel, so a finished gesture and an interrupted one leave
     * the same state.
     */
    override fun onGestureEnd() {
        indicator?.visibility = View.GONE
        lastSeekPosition = -1
        if (isSpeedBoosted) {
            this.endSpeedBoost()
        } else {
            this.animateContentBack()
        }
    }

    override fun onGestureCancel() {
        indicator?.visibility = View.GONE
        lastSeekPosition = -1
        if (isSpeedBoosted) {
            this.endSpeedBoost()
        } else {
            this.animateContentBack()
        }
    }

    /**
     * Applies the fast-forward speed again, this time with true (onLongPress passes false), and
     * restarts the controller's hide delay. resetIndicator calls it even when no boost is active.
     */
    private fun endSpeedBoost() {
        playerView?.applySpeed(PlayerPrefs.getFastForwardSpeed(), true)
        progressController?.resetHideDelay()
        isSpeedBoosted = false
    }

    /**
     * Animates the scale from the current scaleX and the translation back to their resting values
     * over 200 ms. The one scale animator drives both scaleX and scaleY.
     */
    private fun animateContentBack() {
        val scaleAnim: ValueAnimator = ValueAnimator.ofFloat(contentLayout?.scaleX ?: 1f, 1f)
        scaleAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val scale: Float = (valueAnimator.getAnimatedValue() as Float).toFloat()
                contentLayout?.scaleX = scale
                contentLayout?.scaleY = scale
            }
        })
        val transAnim: ValueAnimator = ValueAnimator.ofFloat(contentLayout?.translationY ?: 0f, 0f)
        transAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val value: Float = (valueAnimator.getAnimatedValue() as Float).toFloat()
                contentLayout?.translationY = value
            }
        })

        val set: AnimatorSet = AnimatorSet()
        set.setDuration(200)
        set.setInterpolator(AccelerateInterpolator())
        set.playTogether(scaleAnim, transAnim)
        set.start()
    }

    /**
     * Only starts while playing or resumed; the flag then stays set until the gesture ends, is
     * cancelled, or resetIndicator runs.
     */
    override fun onLongPress() {
        if (playerView?.getPlayerState() == PlayerState.PLAY ||
            playerView?.getPlayerState() == PlayerState.RESUME
        ) {
            isSpeedBoosted = true
            val speed: Float = PlayerPrefs.getFastForwardSpeed()
            playerView?.applySpeed(speed, false)
            indicator?.showFastForward(speed)
        }
    }

    /**
     * Lets outside code hide the indicator and leave fast-forward without waiting for a gesture to
     * end.
     */
    fun resetIndicator() {
        indicator?.visibility = View.GONE
        endSpeedBoost()
    }

    /**
     * This and the remaining callbacks are intentionally empty; the effects come from the
     * offset-based handlers above.
     */
    override fun onScroll(distanceX: Float, distanceY: Float) {
    }

    override fun onSeekStart() {
    }

    override fun onHorizontalScroll(offsetX: Float) {
    }

    override fun onVerticalDragStart() {
    }

    override fun onVerticalDragEnd() {
    }
}
