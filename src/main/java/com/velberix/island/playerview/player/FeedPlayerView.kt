/*
 * Builds a feed video player on BasePlayerView by stacking a cover image below the control view, a
 * loading view, a centered play/pause button and a bottom progress bar, and by registering
 * gesture, barrage and playback-speed controllers. Player state changes arrive in onStateChanged,
 * which switches these overlays and starts or stops a progress polling loop that ProgressRunnable
 * reposts on this view. Buffering shows the spinner only after a 1200 ms delay, coordinated
 * through the three-valued autoShowPending flag shared with ShowLoadingTask. startPlayback loads
 * the cover and picks a resize mode, and onRenderedFirstFrame hides the cover again.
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
import com.velberix.island.playerview.AspectRatioImageView
import com.velberix.island.playerview.LoadingView
import com.velberix.island.playerview.R
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.player.BasePlayerView
import com.galbelix.player.InternalPlayerView
import com.galbelix.player.DisplayUtils
import com.galbelix.player.VideoData
import com.galbelix.player.controller.PlayerController
import com.galbelix.player.overlay.BaseOverlay
import com.galbelix.player.overlay.PlayerState
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.controller.FeedGestureController
import com.velberix.island.playerview.controller.PlaybackSpeedController
import com.velberix.island.playerview.overlay.PlayerErrorView
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class FeedPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BasePlayerView(context, attrs, defStyleAttr), BaseOverlay.ClickListener {

    /**
     * Looks up the PlayerController by class; onAttach is where this class adds it, since init
     * registers only the other three controllers.
     */
    override fun getRootPlayerController(): PlayerController? =
        findController(PlayerController::class.java) as? PlayerController

    /**
     * Error overlay from setStatusView; kept so it can be passed back on later errors and matched
     * against clicks in onViewClicked.
     */
    private var controller: BaseOverlay? = null
    /**
     * null means no delayed spinner check is armed, true means one is posted and waiting, and
     * false means the delay has passed, so further buffering shows the spinner at once.
     */
    private var autoShowPending: Boolean? = null
    /**
     * Refreshed from the video config each time startProgressUpdates runs; ProgressRunnable reads
     * it when reposting.
     */
    private var progressIntervalMs = 1000L
    /**
     * Mode saved by changeResizeMode for restoreResizeMode.
     */
    private var resizeMode: Int = 2
    private val progressRunnable = ProgressRunnable(this)
    private val showDelayMs = 1200L
    private val showLoadingTask: () -> Unit = ShowLoadingTask(this)
    /**
     * A single Runnable instance is kept so removeCallbacks can find and cancel the pending post.
     */
    private val showLoadingRunnable = Runnable { showLoadingTask() }
    private var coverImage: AspectRatioImageView? = null
    private var loadingView: LoadingView? = null
    private var playPauseImage: AppCompatImageView? = null
    private var progressBar: ProgressBar? = null

    init {
        // 添加cover视图
        coverImage = AspectRatioImageView(context)
        val coverLayoutParams = FrameLayout.LayoutParams(-1, -1).apply { gravity = Gravity.CENTER }
        // Inserting at the control view's index places the cover just below the controls in
        // drawing order.
        val controllerIndex = mPlayerView!!.indexOfChild(playerControlView)
        mPlayerView!!.addView(coverImage, controllerIndex, coverLayoutParams)
        // 添加loading视图
        loadingView = LoadingView(context)
        addView(loadingView, FrameLayout.LayoutParams(-1, -1))

        // 添加播放按钮
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_play_image_view, null)
        // Inflated with a null root, so the layout's root must be an AppCompatImageView and its
        // XML layout params are replaced by the 34dp params below.
        playPauseImage = inflate as AppCompatImageView
        playPauseImage?.visibility = View.INVISIBLE
        val playParams = FrameLayout.LayoutParams(ScreenUtils.dp2px(34f), ScreenUtils.dp2px(34f)).apply {
            gravity = Gravity.CENTER
        }
        addView(playPauseImage, playParams)

        // 添加进度条
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            // With max 1000, updateProgressUi maps the played fraction onto 0..1000.
            max = 1000; progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_short_player_progress_seekbar)
        }
        val barParams = FrameLayout.LayoutParams(-1, ScreenUtils.dp2px(1f)).apply { gravity = Gravity.BOTTOM }
        this.addView(progressBar, barParams)

        // 取消播放器默认的触摸拦截
        val innerPlayerView: InternalPlayerView? = (mPlayerView as? InternalPlayerView)
        // Skipped when mPlayerView is not an InternalPlayerView.
        innerPlayerView?.apply { interceptTouchEvent = false }

        addController(FeedGestureController::class.java)
        addController(BarrageController::class.java)
        addController(PlaybackSpeedController::class.java)

        // 修改player遮挡背景色为透明
        mPlayerView!!.setShutterBackgroundColor(0)

        playPauseImage?.setOnClickListener(ClickListener(this))
        // 根据横竖屏，处理播放按钮的显示与隐藏
        handleWindowChange(ScreenUtils.isPortrait())
        loadingView?.setVisibility(View.GONE)
        // Leaves autoShowPending null so the first buffering arms the delayed spinner check.
        autoShowPending = null
    }

    private fun updateProgressUi(position: Long) {
        val player = mPlayer
        // With no player or a duration of 0 the bar keeps its last value. Example: position 30000
        // ms of 120000 ms gives 0.25, so progress 250 of 1000.
        val duration = if (player != null) player.getDuration() else 0L
        if (duration > 0) {
            val progress = position * 1.0f / duration
            progressBar?.let { progressBar -> progressBar.progress = (progress * progressBar.max).toInt() }
        }
    }

    override fun onAttach() {
        addController(PlayerController::class.java)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        val state = getPlayerState()
        // The button appears only when already paused and playback is not requested; every other
        // case hides it.
        if (state == PlayerState.PAUSE && !playWhenReady) {
            playPauseImage?.visibility = View.VISIBLE
        } else {
            playPauseImage?.visibility = View.INVISIBLE
        }
        super.setPlayWhenReady(playWhenReady)
    }

    override fun onViewClicked(view: View?) {
        // Restarting from the error overlay sets mState to IDLE and removes the overlay before
        // startPlay, and shows the spinner directly instead of going through the delay.
        if (view == controller?.view) { // 点击浮层视图后重新开始播放
            mState = PlayerState.IDLE
            clearStatusView()
            loadingView?.setSpinnerVisible(true)
            startPlay()
        }
    }

    /**
     * 横竖屏重新设置ResizeMode, 横屏状态下根据播放器实际尺寸来确定ResizeMode, 其他方式与竖屏一致
     */
    override fun getResizeMode(videoWidth: Float, videoHeight: Float): Int {
        // Mode 1 only in landscape when the width is at least the height or at least the display
        // aspect ratio; portrait always gives 2. Example: landscape, 1920 by 1080 gives 1.
        return if (!ScreenUtils.isPortrait()
            && (videoWidth >= videoHeight || videoWidth >= DisplayUtils.getAspectRatio(context))) 1
            else 2
    }

    /**
     * 修改缩放模式，并记录之前的缩放模式
     */
    fun changeResizeMode(mode: Int) {
        // Falls back to 2 when there is no player view. Calling this twice before restoring
        // overwrites the saved mode with the first new mode.
        resizeMode = mPlayerView?.resizeMode ?: 2
        mPlayerView?.resizeMode = mode
    }

    fun restoreResizeMode() {
        mPlayerView?.resizeMode = resizeMode
    }

    fun startPlayback(videoData: VideoData) {
        // The cover is reloaded only when the data differs from mVideoData by equals.
        if (mVideoData != videoData) {
            val coverUrl = videoData.coverUrl
            loadCover(coverUrl, R.color.black_type1, videoData)
        }
        // The aspect ratio and the config's adjustVideoRatio fill the width and height arguments
        // of getResizeMode.
        mPlayerView?.resizeMode = getResizeMode(videoData.aspectRatio, videoData.config.adjustVideoRatio)
    }

    /**
     * 加载封面
     */
    private fun loadCover(url: String?, placeHolderId: Int, videoData: VideoData) {
        coverImage?.visibility = View.VISIBLE
        val ratio = videoData.aspectRatio
        coverImage?.setAspectRatio(ratio)
        // Height is passed as 1.0, so in landscape a ratio of at least 1 gives mode 1.
        coverImage?.setResizeMode(getResizeMode(ratio, 1.0f))
        // The black placeholder shows while the image loads.
        GlideImageUtils.displayImage(coverImage, url, true, placeHolderId, 0, 0)
    }

    /**
     * 渲染第一帧视频
     */
    override fun onRenderedFirstFrame() {
        coverImage?.visibility = View.GONE
        // The button reappears only in portrait while the controls are shown.
        if (ScreenUtils.isPortrait() && mPlayerView?.isControllerVisible == true) {
            playPauseImage?.visibility = View.VISIBLE
        }
        super.onRenderedFirstFrame()
    }

    override fun onStateChanged(state: PlayerState) {
        super.onStateChanged(state)
        when(state) {
            PlayerState.PLAY, PlayerState.RESUME -> {
                // 横屏或控制栏隐藏时隐藏播放按钮
                if (ScreenUtils.isLandscape() || mPlayerView?.isControllerVisible == false) {
                    playPauseImage?.visibility = View.INVISIBLE
                }
                // In portrait with visible controls the visibility is left unchanged, and only the
                // icon switches to pause.
                playPauseImage?.setImageResource(R.drawable.ic_pause_image)
                clearStatusView()
                loadingView?.setSpinnerVisible(false)
                startProgressUpdates()
            }
            PlayerState.PAUSE -> {
                playPauseImage?.visibility = View.VISIBLE
                playPauseImage?.setImageResource(R.drawable.ic_play_image)
                stopProgressUpdates()
            }
            PlayerState.BUFFERING -> {
                // The spinner is not shown here; showLoadingDelayed decides from autoShowPending.
                clearStatusView()
                stopProgressUpdates()
                showLoadingDelayed()
            }
            PlayerState.ERROR -> {
                coverImage?.visibility = View.GONE
                loadingView?.setSpinnerVisible(false)
                stopProgressUpdates()
                // The overlay returned replaces controller, and the listener is attached only when
                // none is set yet.
                controller = setStatusView(controller, PlayerErrorView::class.java)
                if (controller?.listener == null) {
                    controller?.listener = this
                }
            }
            PlayerState.STOP -> {
                // resetProgress hides the bar, and it stays hidden until
                // notifyControllerVisibility or handleWindowChange shows it.
                resetProgress()
                clearStatusView()
                coverImage?.visibility = View.VISIBLE
                // Resetting to null lets the next showLoadingDelayed arm the delay again instead of
                // showing the spinner at once.
                autoShowPending = null
                loadingView?.setSpinnerVisible(false)
                playPauseImage?.visibility = View.INVISIBLE
            }
            else -> {}
        }
    }

    private fun resetProgress() {
        progressBar?.progress = 0
        progressBar?.visibility = View.GONE
        stopProgressUpdates()
    }

    private fun showLoadingDelayed() {
        // Trace: the first buffering turns null into true and posts the check; buffering again
        // while it is true does nothing; once the task has set false, the next buffering shows the
        // spinner immediately.
        if (autoShowPending == null) {
            autoShowPending = true
            // Removing first keeps at most one delayed check pending.
            removeCallbacks(showLoadingRunnable)
            postDelayed(showLoadingRunnable, showDelayMs)
        } else if (autoShowPending == false) {
            loadingView?.setSpinnerVisible(true)
        }
    }

    override fun notifyControllerVisibility(visible: Boolean) {
        // The thin bar shows only while the controls are hidden.
        progressBar?.visibility = if (visible) View.GONE else View.VISIBLE
        if (ScreenUtils.isPortrait()
            && (getPlayerState()
                .let { it == PlayerState.PLAY
                || it == PlayerState.RESUME
                || it == PlayerState.PAUSE})) {
            // Only in portrait and a playing or paused state does the button follow the control
            // view's visibility.
            playPauseImage?.visibility = if (!visible) View.INVISIBLE else View.VISIBLE
        }
        super.notifyControllerVisibility(visible)
    }

    /**
     * 根据横竖屏切换进度条与播放按钮的显示
     */
    fun handleWindowChange(isPortrait: Boolean) {
        if(isPortrait) {
            startProgressUpdates()
            progressBar?.visibility = if(mPlayerView?.isControllerVisible != true) View.VISIBLE else View.GONE
        }
        else {
            stopProgressUpdates()
            progressBar?.visibility = View.GONE
        }
        // Turning to landscape requests a pause, and portrait requests play.
        setPlayWhenReady(isPortrait)
    }

    private fun startProgressUpdates() {
        // The config interval is read here, and 1000 ms is used when there is no video data or
        // config value.
        progressIntervalMs = getProgressInterval()
        postDelayed(progressRunnable, progressIntervalMs)
    }

    private fun getProgressInterval() = mVideoData?.config?.progressUpdateInterval ?: 1000L

    private fun stopProgressUpdates() {
        removeCallbacks(progressRunnable)
    }

    /**
     * Lets callers push a position directly and choose whether polling continues after the bar is
     * updated.
     */
    fun updateProgressAndPlayback(position: Long, keepUpdating: Boolean) {
        if (keepUpdating) {
            startProgressUpdates()
        } else {
            stopProgressUpdates()
        }
        updateProgressUi(position)
    }

    override fun onDetach() {
        // Cancels any seek the gesture controller has in progress when the view detaches.
        val controller = findController(FeedGestureController::class.java) as? FeedGestureController
        controller?.cancelSeek()
    }

    private class ClickListener(private val view: FeedPlayerView) : View.OnClickListener {
        override fun onClick(v: View) {
            // PLAY or RESUME calls stop(), which leaves the player at PAUSE; PAUSE calls play(), and
            // any other state does nothing.
            if (view.getPlayerState() == PlayerState.PLAY || view.getPlayerState() == PlayerState.RESUME) {
                view.stop()
            } else if (view.getPlayerState() == PlayerState.PAUSE) {
                view.play()
            }
        }
    }

    private class ProgressRunnable(private val view: FeedPlayerView) : Runnable {
        override fun run() {
            // The runnable reposts itself only while mPlayer is non-null, so a null player ends
            // the polling loop. stopProgressUpdates also ends it by removing the callback.
            if (view.mPlayer != null) {
                // The position is sent to the bar through updateProgressUi, so the same duration
                // check and scaling apply.
                val currentPosition = view.mPlayer!!.getCurrentPosition()
                view.updateProgressUi(currentPosition)
                view.postDelayed(this, view.progressIntervalMs)
            }
        }
    }

    private class ShowLoadingTask(private val view: FeedPlayerView) : () -> Unit {
        override fun invoke() {
            // The spinner is shown only if the player is still buffering when the delay ends.
            // Clearing the flag first makes later showLoadingDelayed calls show the spinner
            // immediately.
            if (view.autoShowPending == true) {
                view.autoShowPending = false
                // A state that has moved on by the end of the delay only clears the flag and
                // leaves the spinner hidden.
                if (view.getPlayerState() == PlayerState.BUFFERING) {
                    val loadingView = view.loadingView
                    loadingView?.setSpinnerVisible(true)
                }
            }
        }
    }
}
