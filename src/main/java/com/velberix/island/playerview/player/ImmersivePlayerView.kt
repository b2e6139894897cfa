/*
 * Feed video view built on BasePlayerView that layers a cover image, a loading indicator, a play
 * icon and a progress bar over the player, with the built-in controller turned off. onStateChanged
 * drives the overlays. PLAY and RESUME hide the cover and start a self-reposting progress
 * runnable, while PAUSE and ERROR stop it. BUFFERING starts the loader, ERROR installs a
 * PlayerErrorView whose click leads to a retry in onViewClicked, and IDLE resets the view to its
 * cover. Tapping the overlay frame toggles playWhenReady.
 */
package com.velberix.island.playerview.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.velberix.island.playerview.AspectRatioImageView
import com.velberix.island.playerview.R
import com.velberix.island.playerview.overlay.PlayerErrorView
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.commonres.view.VideoLoadingView
import com.galbelix.player.BasePlayerView
import com.galbelix.player.overlay.BaseOverlay
import com.galbelix.player.overlay.PlayerState

class ImmersivePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BasePlayerView(context, attrs, defStyleAttr), BaseOverlay.ClickListener {
    private var overlayController: PlayerErrorView? = null

    init {
        mPlayerView!!.useController = false

        LayoutInflater.from(context).inflate(R.layout.layout_feed_video_cover, this, true)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        progressBar?.let {
            // The bar works in thousandths. notifyProgress scales a 0–1 fraction by this max, so
            // 30 s played of 120 s gives 0.25 × 1000 = 250.
            it.max = 1000
        }

        // Each tap flips playWhenReady, which pauses a playing video and resumes a paused one.
        // Nothing happens while mPlayer is null.
        mOverlayFrameLayout?.setOnClickListener {
            mPlayer?.setPlayWhenReady(
                if (mPlayer?.getPlayWhenReady() == true
                ) false
                else true
            )
        }
        mPlayerView!!.setShutterBackgroundColor(Color.TRANSPARENT)
    }

    fun showCover(url: String?, placeHolderRes: Int, width: Int, height: Int) {
        // The ratio falls back to 0.57 when either dimension is zero or negative; otherwise 1080 ×
        // 1920, for example, gives 0.5625. The same 0.57 is passed as the second argument of
        // getResizeMode.
        var ratio = 0.57f
        if (width > 0 && height > 0) ratio = width * 1.0f / height
        findViewById<AspectRatioImageView>(R.id.cover)?.let {
            it.setAspectRatio(ratio)
        }
        findViewById<AspectRatioImageView>(R.id.cover)?.let {
            it.setResizeMode(getResizeMode(ratio, 0.57f))
        }
        findViewById<FrameLayout>(R.id.cover_layout)?.let {
            it.visibility = VISIBLE
        }
        GlideImageUtils.displayImage(findViewById<AspectRatioImageView>(R.id.cover), url, true, placeHolderRes, width, height)
    }

    override fun onStateChanged(state: PlayerState) {
        super.onStateChanged(state)
        when (state) {
            PlayerState.PLAY, PlayerState.RESUME, PlayerState.PAUSE -> {
                findViewById<VideoLoadingView>(R.id.loading)?.stop()
                // The play icon is visible only in PAUSE; PLAY and RESUME hide it.
                findViewById<ImageView>(R.id.iv_play)?.visibility = if (state == PlayerState.PAUSE) VISIBLE else INVISIBLE
                if (state == PlayerState.PLAY || state == PlayerState.RESUME) {
                    findViewById<FrameLayout>(R.id.cover_layout)?.let {
                        it.visibility = INVISIBLE
                    }
                    startProgressUpdates()
                } else {
                    stopProgressUpdates()
                }
            }
            PlayerState.BUFFERING -> {
                findViewById<VideoLoadingView>(R.id.loading)?.start()
            }
            PlayerState.ERROR -> {
                findViewById<VideoLoadingView>(R.id.loading)?.stop()
                stopProgressUpdates()
                findViewById<FrameLayout>(R.id.cover_layout)?.let {
                    it.visibility = INVISIBLE
                }
                // The overlay returned by setStatusView is kept, so later errors and the click
                // check in onViewClicked refer to the same view. Its listener is attached only
                // when none is set yet.
                overlayController = setStatusView(overlayController, PlayerErrorView::class.java) as? PlayerErrorView
                if (overlayController?.listener == null) {
                    overlayController?.listener = this
                }
            }
            PlayerState.READY -> {
                findViewById<VideoLoadingView>(R.id.loading)?.stop()
            }
            PlayerState.IDLE -> {
                clearStatusView()
                findViewById<VideoLoadingView>(R.id.loading)?.stop()
                stopProgressUpdates()
                // These lines return the view to a fresh state: the progress is zeroed and the
                // cover is shown until the next PLAY or RESUME hides it again.
                findViewById<ProgressBar>(R.id.progressbar)?.progress = 0
                findViewById<ImageView>(R.id.iv_play)?.visibility = INVISIBLE
                findViewById<FrameLayout>(R.id.cover_layout)?.let {
                    it.visibility = VISIBLE
                }
            }
            else -> {
            }
        }
    }

    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            // Returning here without reposting ends the update loop once the player is gone.
            if (mPlayer == null) return
            val duration = mPlayer!!.getDuration()
            // This step is skipped while the duration is zero or unknown, which avoids dividing by
            // zero, but the runnable still reposts itself below.
            if (duration > 0) {
                val progress = (mPlayer!!.getCurrentPosition()).toFloat() / duration
                val secondaryProgress =
                    (mPlayer!!.getBufferedPercentage()).toFloat()
                notifyProgress(progress, secondaryProgress, duration)
            }
            val interval = mVideoData?.config?.progressUpdateInterval ?: 1000L
            // Reposting keeps the loop running at the configured interval, 1000 ms by default,
            // until stopProgressUpdates removes the callback.
            this@ImmersivePlayerView.postDelayed(this, interval)
        }
    }

    // 按间隔定时刷新播放进度
    private fun startProgressUpdates() {
        val interval = mVideoData?.config?.progressUpdateInterval ?: 1000L
        postDelayed(progressUpdater, interval)
    }

    // 停止刷新播放进度
    private fun stopProgressUpdates() {
        removeCallbacks(progressUpdater)
    }

    override fun onViewClicked(v: View?) {
        // Only the error overlay's own view starts a retry; clicks from any other view do nothing.
        if (v == overlayController?.view) {
            // Resetting the state to IDLE, clearing the error view and loading the video again
            // starts playback over on retry.
            mState = PlayerState.IDLE
            clearStatusView()
            startPlay()
            setLooping(true)
            play()
        }
    }

    override fun notifyProgress(progress: Float, secondaryProgress: Float, elapsed: Long) {
        super.notifyProgress(progress, secondaryProgress, elapsed)
        val findViewById = findViewById<ProgressBar>(R.id.progressbar)
        if (findViewById != null) {
            findViewById<ProgressBar>(R.id.progressbar)?.let{
                it.progress = (progress * (findViewById?.max ?: 1000)).toInt()
            }
        }
    }

    override fun release() {
        super.release()

        // Stops the loading animation so it does not keep running after the player is released.
        findViewById<VideoLoadingView>(R.id.loading)?.stop()
    }
}
