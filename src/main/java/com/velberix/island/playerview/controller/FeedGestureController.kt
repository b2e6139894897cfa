/*
 * Turns touch gestures on a feed video player into playback actions: taps toggle controls or play
 * state, horizontal swipes seek, fast-forward raises the speed, and other gestures are posted on
 * LiveEventBus channels. bindViews must run first, because it finds the player view, puts the
 * gesture layout in place, hooks the progress bar and adds the time indicator. During a swipe,
 * onHorizontalScroll previews a target from computeSeekRange, onSeekFinished commits it, and
 * onScrollEnd or onScrollActionUp hide the indicator and reset state. The isSeeking and
 * isScrubbing flags are shared, and while isSeeking is true, horizontal swipes are ignored.
 */
package com.velberix.island.playerview.controller

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.TimeBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.R
import com.velberix.island.playerview.player.FeedPlayerView
import com.galbelix.player.BasePlayerView
import com.galbelix.player.PlayerControl
import com.galbelix.player.ProgressTimerBar
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.controller.PlayerController
import com.galbelix.player.controller.gesture.GestureLayout
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class FeedGestureController(parent: ViewGroup) : BaseVideoController(parent), GestureLayout.GestureCallBack {

    private var playerView: BasePlayerView? = null
    private var gestureLayout: FeedGestureLayout? = null
    private var rootController: PlayerController? = null
    private var playerContentLayout: ViewGroup? = null
    /**
     * True from a fast-forward start on a playing video until finishSeek runs; onHorizontalScroll
     * returns early while it is set.
     */
    private var isSeeking = false
    /**
     * -1 means no swipe preview is pending. resetPendingSeek, onScrollEnd and onScrollActionUp
     * each reset it.
     */
    private var pendingSeekPosition: Long = -1L
    /**
     * Set by each swipe preview and cleared by onSeekFinished or clearScrubState, so onScrollEnd
     * only cancels the root controller's gesture seek when a swipe was still open.
     */
    private var isScrubbing = false
    private var mediaIndicator: MediaIndicator? = null

    override fun bindViews(parent: ViewGroup) {
        playerView = (parent as? PlayerControl)?.getPlayerView()
        playerContentLayout = playerView?.getPlayerContentLayout()
        gestureLayout = FeedGestureLayout(parent.context)
        gestureLayout?.setGestureCallBack(this)

        val realView = playerView?.getRealPlayerView()
        val placeHolder = realView?.findViewById<View>(R.id.gesture_view_placeholder)
        // With a placeholder, the gesture layout takes its index and layout params among the
        // siblings. Otherwise it is added to the parent at full size, since -1 is MATCH_PARENT.
        if (placeHolder != null) {
            gestureLayout?.id = R.id.gesture_view
            gestureLayout?.layoutParams = placeHolder.layoutParams
            // placeHolder can only be non-null when realView is non-null, so the assertion follows
            // from the check above.
            val index = realView!!.indexOfChild(placeHolder)
            realView.removeView(placeHolder)
            realView.addView(gestureLayout, index)
        } else {
            parent.addView(gestureLayout, ViewGroup.LayoutParams(-1, -1))
        }

        rootController = playerView?.getRootPlayerController() as? PlayerController

        // Dragging the progress bar shows the same time indicator as a swipe and hides it when the
        // drag stops, whether or not it was canceled.
        realView?.findViewById<ProgressTimerBar>(R.id.exo_progress)?.apply {
            addListener(object : TimeBar.OnScrubListener {
                override fun onScrubStart(timeBar: TimeBar, position: Long) {
                }
                override fun onScrubMove(timeBar: TimeBar, position: Long) {
                    val duration = playerView?.getRealPlayerView()?.player?.getDuration() ?: 0L
                    updateTimeIndicator(position, duration)
                }
                override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                    mediaIndicator?.visibility = View.GONE
                }
            })
        }

        // The indicator starts hidden at 34dp tall with a 123dp minimum width. It sits inside the
        // gesture layout, so it is drawn over the video area.
        mediaIndicator = MediaIndicator(parent.context).apply {
            minWidth = ScreenUtils.dp2Px(123f)
        }.also { it.visibility = View.GONE }
        gestureLayout?.addView(
            mediaIndicator,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dp2Px(34f)
            )
        )
    }

    override fun onDeactivated() {
        mediaIndicator?.visibility = View.GONE
        gestureLayout?.setGestureEnabled(false)
    }

    override fun onActivated() {
        gestureLayout?.setGestureEnabled(true)
    }

    override fun onLandscapeChanged(isLandscape: Boolean) {
        updateScrollBorder(isLandscape)
    }

    override fun resetPendingSeek() {
        pendingSeekPosition = -1L
    }

    /**
     * In portrait a tap toggles the controller. In landscape it stops a playing or resumed video
     * and calls play in every other state.
     */
    override fun onTap() {
        if (ScreenUtils.isPortrait()) {
            if (playerView?.getRootPlayerControlView()?.isVisible == true) {
                playerView?.getRealPlayerView()?.hideController()
            } else {
                playerView?.getRealPlayerView()?.showController()
            }
        } else {
            when (playerView?.getPlayerState()) {
                PlayerState.PLAY, PlayerState.RESUME -> playerView?.stop()
                else -> playerView?.play()
            }
        }
    }

    override fun onSingleTap() {
    }

    override fun onDoubleTapUp() {
        LiveEventBus.get<Any>("double_tap_up").post("")
    }

    override fun onDoubleTapEvent(event: MotionEvent) {
        LiveEventBus.get("double_tap_event", MotionEvent::class.java).post(event)
    }

    override fun onLongPress() {
    }

    override fun onScrollStart() {
    }

    override fun onScrollUp() {
        LiveEventBus.get<Any>("player_scrolled_up").post("")
    }

    override fun onScrollDown() {
        LiveEventBus.get<Any>("player_scrolled_down").post("")
    }

    /**
     * Portrait drops offsets. Landscape truncates them to whole pixels, so dx 3.7 is posted as 3.
     */
    override fun onScrollOffset(dx: Float, dy: Float) {
        if (ScreenUtils.isPortrait()) {
            return
        }
        val scrollPoint = Point(dx.toInt(), dy.toInt())
        LiveEventBus.get("player_scrolled_offset", Point::class.java).post(scrollPoint)
    }

    /**
     * Each move recomputes the target from the live position, stores it as pending, and pushes it
     * as a preview to the root controller and to FeedPlayerView with false, so playback is not
     * committed yet.
     */
    override fun onHorizontalScroll(offsetX: Float) {
        if (isSeeking) {
            return
        }
        isScrubbing = true
        
        val (seekPosition, duration) = computeSeekRange(offsetX)
        val realPlayer = playerView?.getRealPlayerView()?.player
        val currentPos = if (pendingSeekPosition == -1L) {
            realPlayer?.getCurrentPosition() ?: 0L
        } else {
            if (pendingSeekPosition != seekPosition) {
                pendingSeekPosition
            } else {
                realPlayer?.getDuration() ?: 0L
            }
        }
        pendingSeekPosition = seekPosition

        rootController?.updateGestureProgress(seekPosition)
        
        updateTimeIndicator(seekPosition, duration)
        (playerView as? FeedPlayerView)?.updateProgressAndPlayback(seekPosition, false)
    }

    /**
     * The indicator updates only in landscape, or in portrait while the controller is hidden.
     * Values go from milliseconds to whole seconds, so 65500 shows as 65.
     */
    private fun updateTimeIndicator(seekPosition: Long, duration: Long) {
        val canShowIndicator = ScreenUtils.isLandscape() || 
            (ScreenUtils.isPortrait() && playerView?.getRealPlayerView()?.isControllerVisible == false)
            
        if (canShowIndicator) {
            mediaIndicator?.showTimeProgress(seekPosition / 1000, duration / 1000)
        }
    }

    override fun onDragStart(offsetX: Float) {
    }

    override fun onDragMove(offsetX: Float) {
    }

    override fun onDragEnd(offsetX: Float) {
    }

    /**
     * Commits the swipe: the same offset is mapped again and passed with true, so playback moves
     * to the final position.
     */
    override fun onSeekFinished(offsetX: Float) {
        isScrubbing = false
        val (seekPosition, _) = computeSeekRange(offsetX)
        rootController?.confirmGestureSeek(seekPosition)
        (playerView as? FeedPlayerView)?.updateProgressAndPlayback(seekPosition, true)
    }

    /**
     * Returns [position, duration]. For a 20-minute video (1,200,000 ms), portrait uses a range of
     * 240,000, so offsetX 0.25 adds 60,000 ms. Landscape uses 120,000, which adds 30,000 ms. A
     * 5-minute video uses its full duration as the range.
     */
    private fun computeSeekRange(offsetX: Float): LongArray {
        val realPlayer = playerView?.getRealPlayerView()?.player
        val duration = realPlayer?.getDuration() ?: 0L
        val currentProgress = realPlayer?.getCurrentPosition() ?: 0L
        
        // Videos longer than ten minutes seek over a fraction of their duration per swipe
        val adjustedRange = if (ScreenUtils.isPortrait()) {
            when {
                duration <= 0 -> 0L
                duration > 600000 -> duration / 5
                else -> duration
            }
        } else {
            when {
                duration <= 0 -> 0L
                duration > 600000 -> duration / 10
                else -> duration
            }
        }

        val offsetMs = (offsetX * adjustedRange).toLong()
        var newPosition = currentProgress + offsetMs
        
        // A negative result clamps to 1, not 0. An unknown duration of 0 gives a range of 0 and
        // then caps the position at 0.
        if (newPosition < 0) {
            newPosition = 1L
        }
        if (newPosition > duration) {
            newPosition = duration
        }
        
        return longArrayOf(newPosition, duration)
    }

    /**
     * Unlike onScrollActionUp, this also cancels an open swipe seek on the root controller.
     */
    override fun onScrollEnd() {
        mediaIndicator?.visibility = View.GONE
        pendingSeekPosition = -1L
        if (isSeeking) {
            finishSeek()
        }
        
        if (isScrubbing) {
            clearScrubState()
        }
        LiveEventBus.get<Any>("player_scrolled_action_up").post("")
    }

    override fun onScrollActionUp() {
        mediaIndicator?.visibility = View.GONE
        pendingSeekPosition = -1L
        if (isSeeking) {
            finishSeek()
        }
        LiveEventBus.get<Any>("player_scrolled_action_up").post("")
    }

    /**
     * Only leftward flings in landscape are posted; the others are ignored.
     */
    override fun onFling(offsetX: Float) {
        if (offsetX < 0 && ScreenUtils.isLandscape()) {
            LiveEventBus.get<Any>("fling_left_horizontal").post("")
        }
    }

    /**
     * Fast-forward starts only from PLAY or RESUME. It applies the speed saved in PlayerPrefs with
     * isRelease false and shows that speed on the indicator.
     */
    override fun onFastForwardStart() {
        if (playerView?.getPlayerState() != PlayerState.PLAY && playerView?.getPlayerState() != PlayerState.RESUME)
            return
        isSeeking = true
        val speed = PlayerPrefs.getFastForwardSpeed()
        playerView?.applySpeed(speedInMode = speed, isRelease = false)
        mediaIndicator?.showFastForward(speed = speed)
    }

    /**
     * Entry point for callers outside the gesture flow. It hides the indicator and ends any active
     * fast-forward.
     */
    fun cancelSeek() {
        mediaIndicator?.visibility = View.GONE
        if (isSeeking) {
            finishSeek()
        }
    }

    /**
     * Applying the same speed with isRelease true ends the boost, and the controller's auto-hide
     * timeout is restarted before the flag is cleared.
     */
    private fun finishSeek() {
        playerView?.applySpeed(
            speedInMode = PlayerPrefs.getFastForwardSpeed(),
            isRelease = true
        )
        rootController?.applyControllerTimeout()
        isSeeking = false
    }

    private fun clearScrubState() {
        isScrubbing = false
        rootController?.cancelGestureSeek()
    }

    /**
     * The gesture layout gets 0 in landscape and 0.92 in portrait as its horizontal-scroll Y
     * border.
     */
    private fun updateScrollBorder(isLandscape: Boolean) {
        gestureLayout?.horizontalScrollYBorder =
            if (isLandscape) 0.0f else 0.92f
    }
}
