/*
 * Wraps the base player view with a full-size loading overlay, a centred play button and a thin
 * progress bar along the bottom edge, plus gesture, barrage and playback-speed controllers that
 * are created up front. Player state changes arrive through onStateChanged, which toggles the
 * spinner, the play button, the error and play-end overlays, and the progress loop. While that
 * loop runs, progressUpdater reads the player position every progressIntervalMs and notifyPosition
 * scales it onto the bar. The fullscreen controller is created only in onAttach, so
 * getRootPlayerController returns null until then.
 */
package com.velberix.island.playerview.player

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.velberix.island.playerview.LoadingView
import com.velberix.island.playerview.R
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.controller.PlaybackSpeedController
import com.velberix.island.playerview.controller.PlayerGestureController
import com.velberix.island.playerview.overlay.PlayEndView
import com.velberix.island.playerview.overlay.PlayerErrorView
import com.galbelix.player.BasePlayerView
import com.galbelix.player.DisplayUtils
import com.galbelix.player.InternalPlayerView
import com.galbelix.player.controller.FullscreenController
import com.galbelix.player.overlay.BaseOverlay
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class ShortVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePlayerView(context, attrs, defStyleAttr), BaseOverlay.ClickListener {

    /**
     * Holds the error overlay returned by setStatusView in the ERROR state; onViewClicked compares
     * taps against this overlay's view.
     */
    private var primaryController: BaseOverlay? = null
    /**
     * Holds the play-end overlay returned by setStatusView in the STOP state.
     */
    private var secondaryController: BaseOverlay? = null
    /**
     * Delay between progress refreshes; startProgressUpdates refreshes it from the video config
     * before each start.
     */
    private var progressIntervalMs = 1000L
    // Refreshes the bottom progress bar from the player position and reschedules itself
    private val progressUpdater = object : Runnable {
        override fun run() {
            if (mPlayer == null) {
                return
            }
            // The loop stops only when stopProgressUpdates removes this callback, or when the player
            // is null and nothing is reposted.
            this@ShortVideoPlayerView.notifyPosition(mPlayer!!.getCurrentPosition())
            this@ShortVideoPlayerView.postDelayed(this, progressIntervalMs)
        }
    }
    private var loadingView: LoadingView? = null
    private var playImageView: AppCompatImageView? = null
    private var progressBar: ProgressBar? = null

    val indicatorProgressBar: ProgressBar?
        get() = progressBar

    /**
     * Views are added in this order, so the spinner sits lowest, then the play button, and the
     * progress bar is added last.
     */
    init {
        loadingView = LoadingView(getContext())
        addView(loadingView, FrameLayout.LayoutParams(-1, -1))

        // Inflated with a null parent, so the layout params set below are the ones that apply.
        playImageView = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_play_image_view, null) as AppCompatImageView
        playImageView?.setVisibility(View.INVISIBLE)
        val layoutParams = FrameLayout.LayoutParams(
            ScreenUtils.dp2px(50.0f),
            ScreenUtils.dp2px(50.0f)
        )
        layoutParams.gravity = Gravity.CENTER
        addView(playImageView, layoutParams)

        progressBar = ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal)
        // A max of 1000 lets notifyPosition map the playback fraction to a tenth of a percent.
        progressBar!!.setMax(1000)
        progressBar!!.setProgressDrawable(
            ContextCompat.getDrawable(
                progressBar!!.getContext(),
                R.drawable.bg_short_player_progress_seekbar
            )
        )
        // Full width and 1dp tall, pinned to the bottom edge.
        val progressLayoutParams =
            FrameLayout.LayoutParams(-1, ScreenUtils.dp2px(1.0f))
        progressLayoutParams.gravity = Gravity.BOTTOM
        addView(progressBar, progressLayoutParams)

        val internalPlayerView = mPlayerView as? InternalPlayerView
        // Touch interception is turned off on the inner view when it is an InternalPlayerView;
        // other view types are left as they are.
        internalPlayerView?.interceptTouchEvent = false
        getOrCreateController(PlayerGestureController::class.java)
        getOrCreateController(BarrageController::class.java)
        getOrCreateController(PlaybackSpeedController::class.java)
        mPlayerView!!.setShutterBackgroundColor(-16777216)

        // A click plays only while the button is actually shown, so a tap on an invisible button
        // does nothing.
        playImageView?.setOnClickListener {
            playImageView?.takeIf { it.isShown }?.let {
                this.play()
            }
        }
    }

    /**
     * Converts a position into bar progress, for example 30000 ms of 120000 ms gives 0.25 and
     * progress 250. A missing player or a duration of zero or less leaves the bar unchanged.
     */
    private fun notifyPosition(position: Long) {
        val duration = mPlayer?.getDuration() ?: 0L
        if (duration > 0) {
            val fraction = position * 1.0f / duration
            progressBar?.let { it.setProgress((fraction * it.getMax()).toInt()) }
        }
    }

    override fun onAttach() {
        getOrCreateController(FullscreenController::class.java)
    }

    override fun getRootPlayerController(): FullscreenController? {
        val controller = findController(FullscreenController::class.java)
        return controller as? FullscreenController
    }

    /**
     * The base class handles the state first, then this view updates its own overlays.
     */
    override fun onStateChanged(state: PlayerState) {
        super.onStateChanged(state)
        when (state) {
            PlayerState.ERROR -> {
                loadingView?.setSpinnerVisible(false)
                stopProgressUpdates()
                primaryController =
                    setStatusView(primaryController, PlayerErrorView::class.java)
                // The listener is set only when none is present, so a repeated error keeps an
                // existing listener.
                if (primaryController?.listener == null) {
                    primaryController?.listener = this
                }
            }

            PlayerState.IDLE -> {
                resetProgress()
                clearStatusView()
                loadingView?.setSpinnerVisible(false)
                playImageView?.setVisibility(View.INVISIBLE)
            }

            // The end overlay replaces the bar, which resetProgress hides and zeroes.
            PlayerState.STOP -> {
                resetProgress()
                loadingView?.setSpinnerVisible(false)
                playImageView?.setVisibility(View.INVISIBLE)
                secondaryController =
                    setStatusView(secondaryController, PlayEndView::class.java)
            }

            // Playing clears overlays and restarts the loop, whose first refresh comes one
            // interval later.
            PlayerState.PLAY, PlayerState.RESUME -> {
                playImageView?.setVisibility(View.INVISIBLE)
                clearStatusView()
                loadingView?.setSpinnerVisible(false)
                startProgressUpdates()
            }

            // Pausing freezes the bar at its last value and reveals the play button.
            PlayerState.PAUSE -> {
                playImageView?.setVisibility(View.VISIBLE)
                stopProgressUpdates()
            }

            // Buffering halts the loop so the bar does not move while the spinner shows.
            PlayerState.BUFFERING -> {
                clearStatusView()
                stopProgressUpdates()
                loadingView?.setSpinnerVisible(true)
            }

            else -> {
            }
        }
    }

    /**
     * Zeroes and hides the bar; a later notifyControllerVisibility(false) shows it again.
     */
    private fun resetProgress() {
        progressBar?.setProgress(0)
        progressBar?.setVisibility(View.GONE)
        stopProgressUpdates()
    }

    override fun notifyControllerVisibility(visible: Boolean) {
        // The bar and the controllers take turns: the bar hides when the controllers appear and
        // returns when they hide.
        progressBar?.setVisibility(if (visible) View.GONE else View.VISIBLE)
        if (mState == PlayerState.PAUSE) {
            // The play button follows the controllers only while paused.
            playImageView?.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        }
        super.notifyControllerVisibility(visible)
    }

    override fun onViewClicked(view: View?) {
        // A tap on the error overlay resets the state to IDLE, shows the spinner and loads the
        // video again to play it.
        if (view == primaryController?.view) {
            mState = PlayerState.IDLE
            clearStatusView()
            loadingView?.setSpinnerVisible(true)
            startPlay()
            setLooping(true)
            play()
        }
    }

    /**
     * Returns 2 only when the video is portrait (width below height) and its width is also below
     * the display aspect ratio; any other size gives 1.
     */
    override fun getResizeMode(width: Float, height: Float): Int {
        return if (width < height && width < DisplayUtils.getAspectRatio(getContext())) {
            2
        } else {
            1
        }
    }

    fun getGestureController(): PlayerGestureController? {
        val controller = findController(PlayerGestureController::class.java)
        return controller as? PlayerGestureController
    }

    fun getBarrageController(): BarrageController? {
        val controller = findController(BarrageController::class.java)
        return controller as? BarrageController
    }

    fun getSpeedController(): PlaybackSpeedController? {
        val controller = findController(PlaybackSpeedController::class.java)
        return controller as? PlaybackSpeedController
    }

    /**
     * Reads the interval first so the reposts in progressUpdater use the same value.
     */
    private fun startProgressUpdates() {
        progressIntervalMs = getProgressInterval()
        postDelayed(progressUpdater, progressIntervalMs)
    }

    private fun getProgressInterval(): Long {
        // A missing video, config or configured value falls back to 1000 ms.
        val interval: Long? = mVideoData?.config?.progressUpdateInterval
        return interval ?: 1000L
    }

    /**
     * Removes pending posts of progressUpdater, ending the loop.
     */
    private fun stopProgressUpdates() {
        removeCallbacks(progressUpdater)
    }

    /**
     * Starts or stops the loop to match the given state, then draws the given position on the bar
     * right away instead of waiting one interval.
     */
    fun updateProgressState(position: Long, isPlaying: Boolean) {
        if (isPlaying) {
            startProgressUpdates()
        } else {
            stopProgressUpdates()
        }
        notifyPosition(position)
    }

    /**
     * Resets the gesture indicator on detach, if a gesture controller exists.
     */
    override fun onDetach() {
        getGestureController()?.resetIndicator()
    }
}
