/*
 * Drives the controller bar of an ExoPlayer PlayerView from player callbacks, and rearranges it
 * between a portrait layout and a landscape layout. bindViews reaches the views through the
 * parent's PlayerControl and caches the play/pause buttons with their child indices.
 * onPlayingChanged later detaches or re-adds those buttons and rewires the constraints. In
 * portrait, a delayed runnable on the progress bar disables seeking 3000 ms after playback events,
 * and scrubbing, pausing and gesture seeks cancel it and turn seeking back on. View fields stay
 * null until bindViews runs, and every access uses a safe call, so view work done before then does
 * nothing.
 */
package com.galbelix.player.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.galbelix.player.BasePlayerView
import com.galbelix.player.PlayerControl
import com.galbelix.player.R
import com.galbelix.player.ProgressTimerBar
import com.galbelix.player.VideoData
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

class PlayerController(
    parent: ViewGroup
) : BaseVideoController(parent) {

    /**
     * Null when the parent is not a PlayerControl, and then every view found through it is null
     * too.
     */
    private var basePlayerView: BasePlayerView? = null
    private var playerView: PlayerView? = null
    private var fullscreenButton: AppCompatImageView? = null
    private var progressBar: ProgressTimerBar? = null
    private var playButton: View? = null
    private var pauseButton: View? = null
    private var positionText: TextView? = null

    /**
     * Holds the last flag passed to onPlayingChanged, not the live screen state; while it is
     * false, the portrait hide-timer logic applies.
     */
    private var landscape = false
    private var videoData: VideoData? = null
    /**
     * Each of these indices is -1 until bindViews runs. addView with -1 appends the child at the
     * end, so a button that was never found still ends up last.
     */
    private var playButtonIndex = -1
    private var pauseButtonIndex = -1
    /**
     * Mirrored into PlayerView.controllerShowTimeoutMs. It is 3000 in landscape and -1 in
     * portrait, and the negative value keeps the controller from auto-hiding.
     */
    private var controllerTimeoutMs = 3000
    /**
     * True at first and again after onComplete. The first onBufferEnd clears it, and while it is
     * true onStateChanged forces the controller visible.
     */
    private var showPending = true

    override fun bindViews(parent: ViewGroup) {
        val playerWrapper = parent as? PlayerControl
        basePlayerView = playerWrapper?.getPlayerView()
        playerView = basePlayerView?.getRealPlayerView()
        fullscreenButton = playerView?.findViewById(R.id.ic_fullscreen)
        progressBar = playerView?.findViewById(R.id.exo_progress)
        fullscreenButton?.setOnClickListener(FullscreenClickListener(parent))

        playerView?.findViewById<ConstraintLayout>(R.id.root_controller)?.let {
            // remove predefined element
            it.removeView(it.findViewById(R.id.ic_fullscreen))
            playButton = it.findViewById(R.id.exo_play)
            pauseButton = it.findViewById(R.id.exo_pause)
            // The indices are taken after ic_fullscreen is removed, so they count positions among
            // the children that remain.
            playButtonIndex = it.indexOfChild(playButton)
            pauseButtonIndex = it.indexOfChild(pauseButton)
            positionText = it.findViewById(R.id.exo_position)

            // bind progress bar events
            progressBar?.addListener(object : TimeBar.OnScrubListener {
                // In portrait this cancels any queued hide so seeking stays enabled while
                // dragging. Scrub stop reschedules nothing; the next onStart or onProgressUpdate
                // does.
                override fun onScrubStart(timeBar: TimeBar, position: Long) {
                    // when scrub the progress bar, remove any callback
                    if (!landscape) {
                        removeHideCallback()
                    }
                }

                override fun onScrubMove(timeBar: TimeBar, position: Long) {
                    // do nothing
                }

                override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                    // do nothing
                }
            })
        }
    }

    /**
     * The check uses VideoData equality, so binding the same data again skips the reset. The
     * portrait timeout here comes from the real screen orientation, not from the landscape field.
     */
    override fun bindVideoData(videoData: VideoData) {
        if (this.videoData == videoData) {
            return
        }
        this.videoData = videoData
        progressBar?.apply {
            setPosition(0)
            setBufferedPosition(0)
            setDuration(0)
        }
        setControllerTimeout(if (ScreenUtils.isLandscape()) 3000 else -1)
    }

    /**
     * Re-arms showPending so that the next play-through shows the controller again and schedules
     * its first hide on buffer end.
     */
    override fun onComplete() {
        showPending = true
    }

    /**
     * The timeout and layout are updated before updatePlayState, which then enables seeking or
     * schedules the hide for the new mode.
     */
    override fun onPlayingChanged(landscape: Boolean) {
        this.landscape = landscape
        fullscreenButton?.setImageResource(if (landscape) R.drawable.ic_video_landscape else R.drawable.ic_video_portrait)
        setControllerTimeout(if (landscape) 3000 else -1)
        updateControllerLayout(landscape)
        updatePlayState(landscape)
    }

    /**
     * Clones the current constraints, edits them for the mode and applies them once at the end.
     * The button add and remove calls are posted, so they run after this applyTo, on a later turn
     * of the main thread.
     */
    private fun updateControllerLayout(landscape: Boolean) {
        playerView?.findViewById<ConstraintLayout>(R.id.root_controller)?.let {
            // The background follows the actual screen orientation, not the landscape argument.
            it.setBackgroundResource(if (ScreenUtils.isLandscape()) R.drawable.bg_player_controller_landscape else R.drawable.bg_player_controller_immersive)
            val constraintSet = ConstraintSet()
            constraintSet.clone(it)
            if (landscape) {
                // 横屏时把播放/暂停按钮加回控制栏
                it.post {
                    playButton?.apply {
                        // The parent check prevents adding a button that is still attached, since
                        // addView throws for a child that already has a parent.
                        if (parent == null) {
                            it.addView(this, playButtonIndex)
                        }
                    }
                    pauseButton?.apply {
                        if (parent == null) {
                            it.addView(this,pauseButtonIndex)
                        }
                    }
                }
                // In landscape, a slash drawable follows the position text; the portrait branch
                // clears it again.
                it.findViewById<AppCompatTextView>(R.id.exo_position)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_slash, 0)
                // In landscape, the progress bar spans the full width above space, pinned to the
                // bottom by a vertical bias of 1. Position and duration sit together at the left,
                // with position 42 dp from the start.
                constraintSet.connect(R.id.exo_progress, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ScreenUtils.dpToPx(8f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.dpToPx(8f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.BOTTOM, R.id.space, ConstraintSet.TOP, ScreenUtils.dpToPx(8f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.setVerticalBias(R.id.exo_progress, 1f)
                constraintSet.setHorizontalBias(R.id.exo_position, 0f)
                constraintSet.connect(R.id.exo_duration, ConstraintSet.END, R.id.space, ConstraintSet.START, ScreenUtils.dpToPx(4f))
                constraintSet.connect(R.id.exo_duration, ConstraintSet.START, R.id.exo_position, ConstraintSet.END)
                constraintSet.setHorizontalBias(R.id.exo_duration, 0f)
                constraintSet.setMargin(R.id.exo_position, ConstraintSet.START, ScreenUtils.dpToPx(42f))
                constraintSet.setMargin(R.id.space, ConstraintSet.BOTTOM, ScreenUtils.dpToPx(18f))
            } else {
                // 竖屏时移除播放/暂停按钮
                it.post {
                    playButton?.apply {
                        (parent as? ViewGroup)?.removeView(this)
                    }
                    pauseButton?.apply {
                        (parent as? ViewGroup)?.removeView(this)
                    }
                }
                it.findViewById<AppCompatTextView>(R.id.exo_position)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                // In portrait, position sits at the left, duration at the right, and the progress
                // bar sits between them, aligned vertically with space.
                constraintSet.connect(R.id.exo_position, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.dpToPx(4f))
                constraintSet.setHorizontalBias(R.id.exo_position, 0f)
                constraintSet.setMargin(R.id.exo_position, ConstraintSet.START, ScreenUtils.dpToPx(14f))
                constraintSet.connect(R.id.exo_duration, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.dpToPx(4f))
                constraintSet.connect(R.id.exo_duration, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.setHorizontalBias(R.id.exo_duration, 1f)
                constraintSet.setMargin(R.id.exo_duration, ConstraintSet.END, ScreenUtils.dpToPx(14f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.START, R.id.exo_position, ConstraintSet.END, ScreenUtils.dpToPx(8f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.END, R.id.exo_duration, ConstraintSet.START, ScreenUtils.dpToPx(8f))
                constraintSet.connect(R.id.exo_progress, ConstraintSet.TOP, R.id.space, ConstraintSet.TOP)
                constraintSet.connect(R.id.exo_progress, ConstraintSet.BOTTOM, R.id.space, ConstraintSet.BOTTOM, 0)
                constraintSet.setMargin(R.id.space, ConstraintSet.BOTTOM, ScreenUtils.dpToPx(14f))
            }
            constraintSet.applyTo(it)
        }
    }

    /**
     * Clears any queued hide first. Landscape only enables seeking, and portrait schedules a hide
     * only in PLAY or RESUME, so other states leave nothing queued.
     */
    private fun updatePlayState(landscape: Boolean) {
        removeHideCallback()
        if (landscape) {
            progressBar?.setSeekEnabled(true)
        } else if (basePlayerView?.getPlayerState() == PlayerState.PLAY) {
            scheduleHide()
        } else if (basePlayerView?.getPlayerState() == PlayerState.RESUME){
            scheduleHide()
        }
    }

    /**
     * Each call queues one more run. removeHideCallback drops all of them, because removeCallbacks
     * removes every queued instance of the same Runnable.
     */
    private fun scheduleHide() {
        progressBar?.postDelayed(hideRunnable, 3000)
    }

    private fun removeHideCallback() {
        progressBar?.removeCallbacks(hideRunnable)
    }

    /**
     * Only the first buffer end after construction or onComplete schedules a hide, because
     * showPending is cleared here.
     */
    override fun onBufferEnd() {
        if (showPending) {
            showPending = false
            if (!landscape) {
                scheduleHide()
            }
        }
    }

    /**
     * In portrait, pausing keeps the bar usable by cancelling the hide and re-enabling seeking if
     * it had been turned off.
     */
    override fun onPause() {
        if (!landscape) {
            removeHideCallback()
            if (progressBar?.isEnabled != true) {
                progressBar?.setSeekEnabled(true)
            }
        }
    }

    /**
     * The state argument is ignored; only showPending and the controller's visibility decide.
     */
    override fun onStateChanged(state: PlayerState) {
        if (showPending && playerView?.isControllerVisible == false) {
            playerView?.showController()
        }
    }

    override fun onStart() {
        if (!landscape) {
            scheduleHide()
        }
    }

    /**
     * With a positive timeout, the controller is re-shown on each progress tick while it is
     * visible. In portrait, every tick also queues another hide.
     */
    override fun onProgressUpdate(position: Long) {
        if (controllerTimeoutMs > 0 && playerView?.isControllerVisible == true) {
            playerView?.showController()
        }
        if (!landscape) {
            scheduleHide()
        }
    }

    /**
     * The position is in milliseconds and formatClock gets seconds, for example 125000 ms gives
     * 125.
     */
    fun updateGestureProgress(position: Long) {
        positionText?.text = TimeUtils.formatClock(position/1000)
        basePlayerView?.notifySeek(position)
        if (!landscape) {
            removeHideCallback()
            if (progressBar?.isEnabled != true) {
                progressBar?.setSeekEnabled(true)
            }
        }
        progressBar?.setPositionByGesture(position)
    }

    /**
     * Seeks the PlayerView's player only if one is attached; the notification and bar update
     * happen either way.
     */
    fun confirmGestureSeek(position: Long) {
        basePlayerView?.notifyScrubStop(position, false)
        progressBar?.setPositionByGestureConfirm(position)
        playerView?.player?.seekTo(position)
    }

    /**
     * Restores the bar to the current playback position, or to 0 when there is no basePlayerView.
     */
    fun cancelGestureSeek() {
        val currentPosition = basePlayerView?.getCurrentPosition() ?: 0L
        basePlayerView?.notifyScrubStop(currentPosition, true)
        progressBar?.setPositionByCancel(currentPosition)
    }

    /**
     * A negative value also shows the controller at once, because nothing would reveal it on a
     * timer.
     */
    private fun setControllerTimeout(controllerTimeoutMs: Int) {
        this.controllerTimeoutMs = controllerTimeoutMs
        playerView?.controllerShowTimeoutMs = controllerTimeoutMs
        if (controllerTimeoutMs < 0) {
            playerView?.showController()
        }
    }

    /**
     * Re-applies the stored timeout without the showController side effect of
     * setControllerTimeout.
     */
    fun applyControllerTimeout() {
        playerView?.controllerShowTimeoutMs = controllerTimeoutMs
    }

    override fun onDestroy() {
        // do nothing
    }

    /**
     * Only turns seeking off on the progress bar; it does not hide the controller itself.
     */
    private val hideRunnable = Runnable {
        progressBar?.setSeekEnabled(false)
    }

    /**
     * Throws ClassCastException if the group's context is not an Activity. The orientation value
     * passed depends on whether the screen is portrait right now.
     */
    class FullscreenClickListener(private val group: ViewGroup): View.OnClickListener {
        override fun onClick(view: View) {
            group.context.apply {
                // 切换屏幕方向
                ScreenUtils.setScreenOrientation(
                    this as Activity,
                    if (ScreenUtils.isPortrait()) 0 else 1
                )
            }
        }
    }

}
