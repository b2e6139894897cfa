/*
 * A feed-card video player built on BasePlayerView. The constructor inflates a play-count and
 * duration overlay, adds a cover image above the video and a blurred backdrop beneath it, and
 * turns off the default controller and touch interception. Player state changes drive the UI:
 * buffering or playing hides the cover and starts a self-rescheduling progress runnable and a
 * Lottie animation, while pause, end, error and idle stop both. startPlayback picks the resize
 * mode, and only mode 1 shows the blurred backdrop; an error installs a PlayerErrorView whose
 * click restarts looping playback.
 */
package com.velberix.island.playerview.player

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.velberix.island.feed.export.model.Video
import com.velberix.island.playerview.R
import com.velberix.island.playerview.AspectRatioImageView
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.overlay.PlayerErrorView
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.commonbase.util.transform.CenterCropWithOffset
import com.galbelix.commonbase.util.transform.PostBlurTransformation
import com.galbelix.player.BasePlayerView
import com.galbelix.player.DisplayUtils
import com.galbelix.player.InternalPlayerView
import com.galbelix.player.VideoData
import com.galbelix.player.overlay.BaseOverlay
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * 展示列表页使用的视频播放view
 */
class FeedCardPlayerView : BasePlayerView, BaseOverlay.ClickListener {

    /**
     * The error status view, passed back into setStatusView on each ERROR; onViewClicked reacts
     * only to clicks on its view.
     */
    private var playerController: BaseOverlay? = null

    /**
     * Delay between progress ticks; at 1000 ms the remaining-time text refreshes once per second.
     */
    private var progressIntervalMs = 1000L

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attached to this view (attachToRoot true), so the findViewById calls below can find the
        // overlay views.
        LayoutInflater.from(context).inflate(
            R.layout.layout_card_player_duration, this,
            true
        )
        playCountView = findViewById(R.id.tv_play_count)
        durationView = findViewById(R.id.tv_duration)
        playingAnimView = findViewById(R.id.iv_playing)
        coverImageView = AspectRatioImageView(context)
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .apply { gravity = Gravity.CENTER }.also {
                // Inserting at the control view's index puts the cover just below the control view
                // in drawing order, so the controls stay above it.
                val coverIndex = mPlayerView!!.indexOfChild(playerControlView)
                mPlayerView!!.addView(
                    coverImageView,
                    coverIndex,
                    it
                )
            }

        // 模糊的封面背景
        backgroundImageView = ImageView(context)
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .also {
                backgroundImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                // Inserting at the content frame's index draws the blurred backdrop behind the
                // video surface.
                val backgroundIndex = mPlayerView!!.indexOfChild(mPlayerContentFrameLayout)
                mPlayerView?.addView(
                    backgroundImageView,
                    backgroundIndex,
                    it
                )
            }

        // Stays hidden until startPlayback picks resize mode 1.
        backgroundImageView?.visibility = View.GONE

        (mPlayerView as? InternalPlayerView)?.let {
            // 不拦截触摸事件
            it.interceptTouchEvent = false
        }

        // 弹幕
        val barrageController = getOrCreateController(BarrageController::class.java) as? BarrageController

        // 不使用默认的播放控制器
        setUseController(false)
        // 透明的遮挡背景
        mPlayerView!!.setShutterBackgroundColor(0)
    }

    /**
     * These null initializers run before the secondary constructor body, even though they are
     * declared after it, so the assignments made there are not overwritten.
     */
    private var playCountView: TextView? = null
    private var durationView: TextView? = null
    private var playingAnimView: LottieAnimationView? = null
    private var coverImageView: AspectRatioImageView? = null
    private var backgroundImageView: ImageView? = null

    /**
     * Shows time left, not time played: allMs 90000 and currentMs 30000 give 60000 ms, and
     * formatClock receives 60 seconds. Nothing changes while the duration is unknown (0 or less).
     */
    private fun updateDurationText(currentMs: Long, allMs: Long) {
        if (allMs > 0) {
            val leftMs = allMs - currentMs
            durationView?.text = TimeUtils.formatClock(leftMs / 1000)
        }
    }

    override fun onStateChanged(state: PlayerState) {
        super.onStateChanged(state)

        when (state) {
            // Both states start the ticker and the animation, and both hide the cover and the play
            // count.
            PlayerState.BUFFERING, PlayerState.PLAYING -> {
                clearStatusView()
                notifyPlayStarted()

                coverImageView?.visibility = View.GONE
                // 隐藏播放的次数
                playCountView?.visibility = View.GONE
            }
            PlayerState.PAUSED -> {
                notifyPaused()
            }
            // The cover stays hidden at the end, so the last frame remains on screen.
            PlayerState.ENDED -> {
                clearStatusView()
                notifyPaused()
            }
            PlayerState.ERROR -> {
                coverImageView?.visibility = View.GONE
                playCountView?.visibility = View.GONE

                notifyPaused()

                // Creates or reuses the error view; the listener is set only once, so
                // onViewClicked receives its clicks.
                playerController = setStatusView(playerController, PlayerErrorView::class.java)
                if (playerController?.listener == null) {
                    playerController?.listener = this
                }
            }
            // Back to idle: stop the ticker, then show the cover and play count again as before
            // playback.
            PlayerState.IDLE -> {
                releaseControllers()
                clearStatusView()
                coverImageView?.visibility = View.VISIBLE
                // 显示播放的次数
                playCountView?.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The view reference is dropped here; notifyPlayStarted looks it up again with
        // findViewById if playback starts later.
        playingAnimView?.cancelAnimation()
        playingAnimView = null
    }

    private fun releaseControllers() {
        notifyPaused()
    }

    /**
     * Landscape always gives 2. In portrait the result is 1 when aspectRatio ≥
     * friendlyAspectRatio, or when it is below that but not below the screen ratio. Example with
     * friendly 1.0 and video 0.5: screen 0.45 gives 1, and screen 0.6 gives 2.
     */
    override fun getResizeMode(aspectRatio: Float, friendlyAspectRatio: Float): Int {

        var resizeMode = 2
        if (!ScreenUtils.isLandscape()) {
            if (aspectRatio < friendlyAspectRatio) {
                if (!(aspectRatio < DisplayUtils.getAspectRatio(context))) {
                    resizeMode = 1
                }
            } else {
                resizeMode = 1
            }
        }
        return resizeMode
    }

    fun setPlayInfo(video: Video) {
        var playInfo = ""

        // A selected video counts one extra view, so viewCount 0 still shows a count of 1.
        var playCount = video.viewCount
        playCount += if (video.isSelected) 1 else 0
        if (playCount > 0) {
            playInfo = CountFormatter.formatCount(playCount) + "播放"
        }

        // Each part is added only when its count is positive; the view is shown even if the text
        // ends up empty.
        if (video.danMuCnt > 0) {
            playInfo = "$playInfo · ${CountFormatter.formatCount(video.danMuCnt)}弹幕"
        }
        playCountView?.text = playInfo
        playCountView?.visibility = View.VISIBLE
    }

    fun startPlayback(videoData: VideoData) {
        // The cover is reloaded only when the VideoData differs by equality, so replaying the same
        // data keeps the current cover.
        if (mVideoData != videoData) {
            loadCoverImage(
                videoData.coverUrl,
                R.color.black_type1,
                videoData
            )
        }
        // The config's adjustVideoRatio serves as the friendly ratio that decides the mode.
        mPlayerView?.resizeMode =
            getResizeMode(videoData.aspectRatio, videoData.config.adjustVideoRatio)
        // Shows the full length in seconds until the first progress tick replaces it with the
        // remaining time.
        durationView?.text = TimeUtils.formatClock(videoData.duration / 1000)

        if (mPlayerView?.resizeMode == 1) {
            backgroundImageView?.visibility = View.VISIBLE

            // Posted to the view's queue, so the image request runs after the current pass instead
            // of inside it.
            post {
                ImageLoader.newRequest(context)
                    .load(videoData.coverUrl)
                    .transform(CenterCropWithOffset(friendlyOffset, 0.0f))
                    .transform(
                        PostBlurTransformation(
                            resources.getColor(R.color.black_type1_10),
                            0.1f,
                            20
                        )
                    )
                    .into(backgroundImageView)
            }
        } else {
            backgroundImageView?.visibility = View.GONE
        }
    }

    private fun loadCoverImage(coverUrl: String?, backgroundColorId: Int, videoData: VideoData) {
        coverImageView?.visibility = View.VISIBLE
        val aspectRatio = videoData.aspectRatio
        coverImageView?.setAspectRatio(aspectRatio)
        // The cover's mode is computed against a fixed friendly ratio of 1.0, not the config value
        // used for the video.
        coverImageView?.setResizeMode(getResizeMode(aspectRatio, 1.0f))
        GlideImageUtils.displayImage(
            coverImageView, coverUrl, true, backgroundColorId, 0, 0
        )
    }

    private fun notifyPlayStarted() {
        // The first tick comes one interval after the start; it is not run at once.
        postDelayed(progressUpdater, progressIntervalMs)
        if (playingAnimView == null) {
            playingAnimView = findViewById(R.id.iv_playing)
        }
        playingAnimView?.visibility = View.VISIBLE
        playingAnimView?.playAnimation()
    }

    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            // With no player the runnable does not reschedule, so ticking stops by itself.
            if (mPlayer == null) {
                return
            }
            mPlayer?.also {
                val duration: Long = it.getDuration()
                val playerDuration: Long = mPlayer!!.getCurrentPosition()
                if (duration > 0) {
                    // This value is the played fraction despite its name: 30000 ms of 90000 ms
                    // gives 0.333, while the buffer figure is passed separately.
                    val bufferedPercentage = playerDuration * 1.0f / duration
                    notifyProgress(bufferedPercentage, mPlayer!!.getBufferedPercentage().toFloat(), duration)
                    updateDurationText(playerDuration, duration)
                }
                // Reschedules even while the duration is unknown, so polling continues until
                // notifyPaused removes it or the player is gone.
                postDelayed(this, progressIntervalMs)
            }
        }
    }

    private fun notifyPaused() {
        // removeCallbacks removes every pending post of this runnable, however many times it was
        // posted.
        removeCallbacks(progressUpdater)
        playingAnimView?.visibility = View.GONE
    }

    /**
     * While set (the comment sheet is open, or this is the last card), the video repeats instead
     * of ending, so the card feed does not move on to the next card.
     */
    fun setStopAutoNext(stop: Boolean) {
        setLooping(stop)
    }

    override fun onViewClicked(view: View?) {
        // Clicks on any other view are ignored.
        if (view == playerController?.view) {
            // Clicking the error view resets the state to IDLE, loads the video again and plays it
            // looping.
            mState = PlayerState.IDLE
            clearStatusView()
            startPlay()
            setLooping(true)
            play()
        }
    }

    override fun setTextureView(textureView: TextureView) {
        // The video surface is shifted down by friendlyOffset, the same offset the blurred
        // backdrop crop uses in startPlayback.
        textureView.translationY = friendlyOffset
        super.setTextureView(textureView)
    }
}
