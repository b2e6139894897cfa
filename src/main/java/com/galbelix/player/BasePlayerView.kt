/*
 * Hosts an ExoPlayer PlayerView with an overlay layer stacked above it, drives an externally
 * supplied SimpleExoPlayer, and turns its callbacks into PlayerState changes and PlayerListener
 * events. A player is bound through addPlayerListener, VideoData through setVideoData, and
 * startPlayback then sets the volume and prepares the media through PlayerFactory. Without a bound
 * player, startPlay and setPlayWhenReady(true) do nothing. ExoPlayer state callbacks assign
 * mState, and its setter fans each real change out to every registered listener. Controllers are
 * built by reflection and registered as listeners. One status overlay at a time lives in
 * overlayLayout. Audio focus is requested on play, abandoned on stop and release, and focus loss
 * pauses playback.
 */
package com.galbelix.player

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.video.VideoListener
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.overlay.BaseOverlay
import com.galbelix.player.overlay.PlayerState

open class BasePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) :
    FrameLayout(context, attrs, style), Player.EventListener, VideoListener, PlayerControl {

    /**
     * Null until addPlayerListener receives a holder whose ExoPlayer is non-null, and set back to
     * null by removePlayer; most player calls below become no-ops while it is null.
     */
    private var player: SimpleExoPlayer? = null
    private var videoData: VideoData? = null
    private var statusView: BaseOverlay? = null
    private var textureView: TextureView? = null
    /**
     * Window index recorded at the previous discontinuity; handleWindowChange compares against it
     * to tell a loop of the same item from a move to another item.
     */
    private var lastWindowIndex: Int = 0
    /**
     * Set by notifyPaused and cleared by notifyResumed, setVideoData and resetState; it decides
     * whether a READY with playWhenReady is reported as RESUME or as PLAY.
     */
    private var resumeAfterPause: Boolean = false
    private var loopCount: Int = 0
    /**
     * Created lazily on the first findViewCached call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private val controllers = ArrayList<BaseVideoController>()
    private val listeners = ArrayList<PlayerListener>()
    /**
     * Last non-zero player volume, restored when silence is turned off; it starts at full volume.
     */
    private var savedVolume: Float = 1f
    /**
     * Added as an analytics listener whenever a player is bound and removed again in removePlayer,
     * so it logs that player's events.
     */
    private var volumeListener: EventLogger = EventLogger(null)
    private val visibilityListener =
        PlayerControlView.VisibilityListener { visibility -> notifyControllerVisibility(visibility == View.VISIBLE) }
    /**
     * Progress is a fraction of the duration, e.g. position 30000 of 120000 ms gives 0.25, while
     * the buffered value stays a 0–100 percentage. A duration of zero or below, such as an unknown
     * one, sends nothing and avoids dividing by zero.
     */
    private val progressListener =
        PlayerControlView.ProgressUpdateListener { position, bufferedPosition -> player?.let {
            val duration = it.duration
            if (duration > 0) {
                val progress = position * 1F / duration
                notifyProgress(progress, it.bufferedPercentage.toFloat(), duration)
            }
        } }
    /**
     * Every kind of loss, including transient and duck, pauses through stop(), which also abandons
     * focus. Only a full gain resumes, and play() then requests focus again.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> stop()
            AudioManager.AUDIOFOCUS_GAIN -> play()
        }
    }
    private lateinit var playerView: PlayerView
    /**
     * Added above playerView in init, so status overlays draw over the video and its controller.
     */
    private val overlayLayout = FrameLayout(getContext())
    var playerControlView: PlayerControlView? = null
    private var contentFrameLayout: AspectRatioFrameLayout? = null
    private var audioManager: AudioManager? = null
    private var mSpeed = 1.0f
    var mState = PlayerState.IDLE
        set(value) {
            if (value == field) {
                return
            }
            field = value
            onStateChanged(field)

        }

    val mPlayerView: PlayerView
        get() = playerView

    val mPlayer: SimpleExoPlayer?
        get() = player


    val mOverlayFrameLayout: FrameLayout
        get() = overlayLayout

    var mPlayerContentFrameLayout: AspectRatioFrameLayout?
        get() = contentFrameLayout
        set(layout) {
            contentFrameLayout = layout
        }

    var mVideoData: VideoData?
        get() = videoData
        set(videoData) {
            this.videoData = videoData
        }

    init {
        // Inflated without a root; its layout params are supplied when it is added below.
        playerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_player_view, null) as PlayerView
        playerControlView = playerView.findViewById<View>(R.id.exo_controller) as PlayerControlView?

        contentFrameLayout = playerView.findViewById(R.id.exo_content_frame)
        // Index 0 keeps the player underneath overlayLayout, which is added next.
        addView(playerView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        audioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // This hook runs inside the base init, before any subclass property initializers, so an
        // override cannot rely on its own fields yet.
        onAttach()
        // The visibility and progress listeners are attached only if the layout enables the
        // controller; setUseController attaches or detaches them later.
        if (playerView.useController) {
            playerView.setControllerVisibilityListener(visibilityListener)
            playerControlView!!.setProgressUpdateListener(progressListener)
        }

        val playerProgress =
            playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)
        // Scrub start is ignored. Each move is reported as a seek, and the stop is reported with
        // its cancel flag, so the time bar alone does not make listeners seek the player.
        playerProgress?.addListener(object :
            TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {}
            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                notifySeek(position)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                notifyScrubStop(position, canceled)
            }
        })
    }


    private fun setMCurrentSpeed(speed: Float) {
        this.mSpeed = speed
        notifySpeedChanged(speed)
    }

    open fun onStateChanged(newState: PlayerState) {
        notifyStateChanged(newState)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        mState = PlayerState.ERROR
        notifyError(error)
        setKeepScreenOn(false)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        handleWindowChange(reason)
    }

    /**
     * Counts loops of one item. For example, with REPEAT_MODE_ALL on a single item, a period
     * transition that stays on window 0 raises loopCount to 1 and sends onRepeat(1). A transition
     * to another window only records its index.
     */
    private fun handleWindowChange(reason: Int) {
        val player = player ?: return
        if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
            if (lastWindowIndex == player.currentWindowIndex) {
                loopCount++
                notifyRepeat(loopCount)
            }
        }
        lastWindowIndex = this.player!!.currentWindowIndex
    }

    /**
     * ENDED and BUFFERING are acted on only while playWhenReady is set, and IDLE always is. READY
     * without playWhenReady becomes PAUSE, and notifyPaused sets resumeAfterPause, so the next
     * READY with playWhenReady is reported as RESUME instead of PLAY.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> if (playWhenReady) {
                playerView.hideController()
                mState = PlayerState.END
                notifyEnded()
                setKeepScreenOn(false)
            }
            Player.STATE_IDLE -> {
                setKeepScreenOn(false)
                mState = PlayerState.IDLE
                playerView.hideController()
            }
            Player.STATE_BUFFERING -> if (playWhenReady) {
                mState = PlayerState.BUFFERING
                notifyBuffering()
                setKeepScreenOn(true)
            }

            Player.STATE_READY -> if (playWhenReady) {
                if (resumeAfterPause) {
                    mState = PlayerState.RESUME
                    notifyResumed()
                } else {
                    mState = PlayerState.PLAY
                    notifyPlayStarted()
                }
                setKeepScreenOn(true)
            } else {
                mState = PlayerState.PAUSE
                notifyPaused()
                setKeepScreenOn(false)
            }
        }
    }

    /**
     * Reports the position reached once a seek has been processed.
     */
    override fun onSeekProcessed() {
        notifyPosition(getCurrentPosition())
    }

    /**
     * The first rendered frame is reported to listeners as the end of buffering.
     */
    override fun onRenderedFirstFrame() {
        notifyFirstFrame()
    }

    /**
     * Resets the loop and resume bookkeeping for the new item, sets the resize mode and aspect
     * ratio, and pushes the data to every controller. It does not start playback; startPlay or
     * setPlayWhenReady(true) does that.
     */
    override fun setVideoData(videoData: VideoData) {
        resumeAfterPause = false
        loopCount = 0
        this.videoData = videoData
        lastWindowIndex = 0
        val videoRatio = videoData.aspectRatio
        playerView.setResizeMode(getResizeMode(videoRatio, videoData.config.adjustVideoRatio))
        contentFrameLayout?.setAspectRatio(videoRatio)
        onVideoDataBound(videoData)
    }

    open fun getVideoData(): VideoData? {
        return videoData
    }

    override fun startPlay() {
        val videoData = videoData ?: return
        startPlayback(videoData)
    }

    /**
     * The flag is stored in the video's config, so a later startPlayback keeps it. The current
     * volume is saved only when above zero, so muting twice does not overwrite the saved level
     * with 0.
     */
    open fun setVideoSilence(video: Boolean) {
        val videoData = videoData
        videoData?.config?.isSilencePlay = video
        if (player != null) {
            player!!.volume
            val volume: Float
            if (video) {
                volume = 0f
                if (player!!.volume > 0) {
                    savedVolume = player!!.volume
                }
            } else {
                volume = savedVolume
            }
            player?.setVolume(volume)
        }
    }


    /**
     * Binds the holder's player to the view with the controller hidden and registers this view for
     * player and video events. A holder without a player leaves the current binding unchanged.
     */
    override fun addPlayerListener(player: VideoPlayerHolder) {
        val exoPlayer = player.getExoPlayer()
        exoPlayer?.let {
            this.player = exoPlayer
            this.player?.addAnalyticsListener(volumeListener)
            playerView.setPlayer(this.player)
            playerView.hideController()
            this.player!!.addListener(this as Player.EventListener)
            this.player!!.addVideoListener(this as VideoListener)
        }

    }

    /**
     * stopPlayback moves the state to STOP and sends onStop even when stopPlayer is false and the
     * player itself keeps running. After that the listeners are removed and the view is detached
     * from the player.
     */
    override fun removePlayer(stopPlayer: Boolean) {
        if (player == null) {
            return
        }
        stopPlayback(stopPlayer)
        player?.removeAnalyticsListener(volumeListener)
        player!!.removeListener(this as Player.EventListener)
        player!!.removeVideoListener(this as VideoListener)
        playerView.setPlayer(null)
        player = null
    }

    /**
     * A view is added, at index 0 of the content frame, only when that frame's first child is not
     * already a TextureView. Otherwise the argument is neither added nor stored.
     */
    override fun setTextureView(textureView: TextureView) {
        if (contentFrameLayout?.getChildAt(0) !is TextureView) {
            textureView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            contentFrameLayout?.addView(textureView, 0)
            this.textureView = textureView
        }
    }

    /**
     * The surface is marked to be kept before the view leaves its parent.
     */
    override fun removeTextureView() {
        releaseTexture()
        val parent = this.textureView?.parent as? ViewGroup
        parent?.removeView(textureView)
        this.textureView = null
    }

    open fun setUseController(useController: Boolean) {
        playerView.useController = useController
        if (useController) {
            playerControlView?.setProgressUpdateListener(progressListener)
            playerView.setControllerVisibilityListener(visibilityListener)
        } else {
            playerView.setControllerVisibilityListener(null)
            playerControlView?.setProgressUpdateListener(null)
        }
    }

    override fun play() {
        requestAudioFocus(true)
        player?.playWhenReady = true
    }

    override fun stop() {
        requestAudioFocus(false)
        player?.playWhenReady = false
    }

    /**
     * Prepares the current video and leaves it paused; play() then starts it.
     */
    override fun pause() {
        startPlay()
    }

    /**
     * Stops and detaches the player and takes the texture view out, so another view can take
     * both over.
     */
    override fun resume() {
        removePlayer(true)
        removeTextureView()
    }

    override fun setMuted(mute: Boolean) {
        setVideoSilence(mute)
    }

    open fun stopAndReset() {
        stopPlayback(true)
    }

    /**
     * Abandons focus, destroys the controllers, clears the overlay and empties both lists. It does
     * not detach the player, which removePlayer does.
     */
    override fun release() {
        requestAudioFocus(false)
        releaseControllers()
        clearStatusView()
        listeners.clear()
        controllers.clear()
    }


    open fun getPlayerState(): PlayerState {
        return mState
    }

    /**
     * Passing true prepares the current video again on every call. Without video data it returns
     * before playWhenReady is touched.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            val videoData = videoData ?: return
            startPlayback(videoData)
        }
        player?.playWhenReady = playWhenReady
    }

    override fun addPlaybackCallback(listener: PlayerListener) {
        listeners.add(listener)
    }

    override fun removePlaybackCallback(listener: PlayerListener) {
        listeners.remove(listener)
    }


    /**
     * Returns C.TIME_UNSET while no player is bound.
     */
    override fun getCurrentPosition(): Long {
        return this.player?.currentPosition ?: C.TIME_UNSET
    }

    open fun getCurrentWindowIndex(): Int {
        return player?.currentWindowIndex ?: C.INDEX_UNSET
    }

    /**
     * Only forwarded to listeners; the view itself does not change size here.
     */
    override fun setFullScreen(fullscreen: Boolean) {
        for (listener in listeners) {
            listener.onFullScreenChanged(fullscreen)
        }
    }


    open fun getCurrentStatusView(): BaseOverlay? {
        return statusView
    }

    /**
     * Returns at most one instance per controller class, matched by class name. A new controller
     * is built through its constructor taking a ViewGroup, receiving this view. It is bound to the
     * view and registered as a PlayerListener; that cast throws if the class does not implement
     * PlayerListener.
     */
    fun getOrCreateController(clazz: Class<out BaseVideoController>): BaseVideoController? {
        if (playerView == null) {
            return null
        }
        var controller = findController(clazz)
        if (controller == null) {
            val constructor = clazz.getDeclaredConstructor(ViewGroup::class.java)
            controller = constructor.newInstance(this)
            controller.bindViews(this)
            addPlaybackCallback(controller as PlayerListener)
            controllers.add(controller)
        }
        return controller
    }

    fun addController(clazz: Class<out BaseVideoController>): BaseVideoController? = getOrCreateController(clazz)

    open fun getRootPlayerController(): BaseVideoController? {
        return null
    }

    fun getRootPlayerControlView(): PlayerControlView? {
        return playerControlView
    }


    /**
     * Any state except IDLE and STOP counts as active, including PAUSE, END and ERROR.
     */
    fun isActive(): Boolean {
        return mState != PlayerState.IDLE && mState != PlayerState.STOP
    }

    open fun onAttach() {}
    open fun onDetach() {}

    fun releaseTexture() {
        if (textureView is CustomTextureView) {
            (textureView as CustomTextureView).markKeepSurface()
        }
    }

    override fun getPlayerView(): BasePlayerView {
        return this
    }

    fun getRealPlayerView(): PlayerView {
        return playerView
    }

    fun getPlayerContentLayout(): ViewGroup? {
        return contentFrameLayout
    }

    /**
     * ZOOM is used only when both the video ratio and the display ratio from DisplayUtils are at
     * most the given limit, which setVideoData takes from config.adjustVideoRatio. For example,
     * video 1.5, display 1.7 and limit 1.78 give ZOOM, while video 2.0 gives FIXED_WIDTH.
     */
    open fun getResizeMode(videoRatio: Float, screenRatio: Float): Int {
        return if (videoRatio <= screenRatio && DisplayUtils.getAspectRatio(getContext()) <= screenRatio) {
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        } else {
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
    }

    /**
     * Keeps at most one overlay. A null view is first created by reflection with overlayLayout as
     * its parent argument. If it is already the current overlay it is added and shown only when
     * unattached. Otherwise the old overlay is hidden and removed, and the new one is taken from
     * any other parent, added and shown. It returns the passed or created view.
     */
    fun setStatusView(view: BaseOverlay?, clazz: Class<out BaseOverlay>): BaseOverlay? {
        var view = view
        if (view == null) {
            view = createStatusView(clazz)
        }
        if (statusView == null) {
            statusView = view
        }
        val newStatusView = view
        if (newStatusView == statusView) {
            if (newStatusView != null && newStatusView!!.view.getParent() == null) {
                overlayLayout.addView(newStatusView!!.view)
                newStatusView!!.onShow()
            }
        } else {
            if (statusView != null) {
                removeStatusView(statusView!!)
            }
            statusView = newStatusView
            if (newStatusView != null) {
                if (newStatusView!!.view.getParent() != null) {
                    detachView(newStatusView!!.view)
                }
                overlayLayout.addView(newStatusView!!.view)
                newStatusView!!.onShow()
            }
        }
        return view
    }

    /**
     * Removes every overlay child without calling onHide, unlike removeStatusView.
     */
    fun clearStatusView() {
        statusView?.listener = null
        statusView = null
        overlayLayout.removeAllViews()
    }


    open fun notifyProgress(progress: Float, bufferedPercent: Float, duration: Long) {
        for (listener in listeners) {
            listener.onProgressUpdate(progress, bufferedPercent, duration)
        }
    }

    open fun notifyControllerVisibility(visibility: Boolean) {
        for (listener in listeners) {
            listener.onControllerVisibilityChanged(visibility)
        }
    }


    fun findController(clazz: Class<out BaseVideoController>): BaseVideoController? {
        for (controller in controllers) {
            if (controller.javaClass.name == clazz.name) {
                return controller
            }
        }
        return null
    }

    open fun seekTo(msc: Long) {
        player?.seekTo(msc)
    }

    /**
     * REPEAT_MODE_ALL is what produces the same-window period transitions that handleWindowChange
     * counts as repeats.
     */
    override fun setLooping(loop: Boolean) {
        player?.setRepeatMode(if (loop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
    }

    /**
     * Returns false, touching nothing, without a player or with a null or empty playUrl. Otherwise
     * it applies silence or the saved volume, prepares the media and sends onVideoStart.
     */
    private fun startPlayback(videoData: VideoData): Boolean {
        if (player == null) return false
        val media = videoData.playUrl
        if (media.isNullOrEmpty()) {
            return false
        }
        // A non-zero level is captured before the silence setting applies 0, so a later
        // setVideoSilence(false) or a non-silent video can restore it.
        if (player!!.volume > 0) {
            savedVolume = player!!.volume
        }
        if (videoData.config.isSilencePlay) {
            player!!.setVolume(0f)
        } else {
            player!!.setVolume(savedVolume)
        }
        PlayerFactory.prepareVideo(player!!, videoData)
        notifyVideoStarted(videoData)
        return true
    }

    /**
     * The player is stopped only when asked to. mState is set before resetState, so listeners get
     * onStateChanged(STOP) before onStop.
     */
    private fun stopPlayback(release: Boolean) {
        if (release) {
            player!!.stop()
        }
        mState = PlayerState.STOP
        resetState()
    }


    private fun onVideoDataBound(videoData: VideoData) {
        for (controller in controllers) {
            controller.bindVideoData(videoData)
        }
    }

    private fun releaseControllers() {
        for (controller in controllers) {
            controller.onDestroy()
        }
    }

    private fun requestAudioFocus(request: Boolean) {
        // A request for a silent video takes no focus, so muted playback leaves other audio alone.
        // Abandoning happens whatever the flag.
        val mute = request && videoData != null && videoData!!.config.isSilencePlay
        if (mute) {
            return
        }
        if (request) {
            audioManager?.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } else {
            audioManager?.abandonAudioFocus(audioFocusListener)
        }

    }


    private fun notifyPosition(position: Long) {
        for (listener in listeners) {
            listener.onPositionChanged(position)
        }
    }

    private fun notifyVideoStarted(videoData: VideoData) {
        for (listener in listeners) {
            listener.onVideoStart(videoData)
        }
    }


    private fun notifyPlayStarted() {
        for (listener in listeners) {
            listener.onStart()
        }
    }


    private fun notifyPaused() {
        resumeAfterPause = true
        for (listener in listeners) {
            listener.onPause()
        }
    }


    private fun notifyResumed() {
        resumeAfterPause = false
        for (listener in listeners) {
            listener.onResume()
        }
    }

    private fun notifyBuffering() {
        for (listener in listeners) {
            listener.onBufferStart()
        }
    }

    private fun notifyEnded() {
        for (listener in listeners) {
            listener.onComplete()
        }
    }

    private fun notifyError(error: ExoPlaybackException) {
        for (listener in listeners) {
            listener.onError(error)
        }
    }

    private fun notifyRepeat(count: Int) {
        for (listener in listeners) {
            listener.onRepeat(count)
        }
    }

    /**
     * Clears the loop, resume and window bookkeeping for the next item, lets the screen turn off
     * and sends onStop.
     */
    private fun resetState() {
        resumeAfterPause = false
        loopCount = 0
        this.lastWindowIndex = 0
        setKeepScreenOn(false)
        for (listener in listeners) {
            listener.onStop()
        }
    }


    private fun notifyFirstFrame() {
        for (listener in listeners) {
            listener.onBufferEnd()
        }
    }


    private fun notifyStateChanged(newState: PlayerState) {
        for (listener in listeners) {
            listener.onStateChanged(newState)
        }
    }


    /**
     * Acts only when the argument is the current overlay; any other view is left untouched.
     */
    private fun removeStatusView(statusView: BaseOverlay) {
        if (this.statusView == statusView) {
            statusView.onHide()
            overlayLayout.removeView(statusView.view)
            this.statusView?.listener = null
            this.statusView = null
        }

    }

    private fun detachView(currentStatusView: View) {
        val statusView = currentStatusView.getParent() as? ViewGroup
        statusView?.removeView(currentStatusView)
    }


    /**
     * The overlay class must declare a constructor taking a ViewGroup; it receives overlayLayout.
     */
    private fun createStatusView(clazz: Class<out BaseOverlay>): BaseOverlay {
        val constructor = clazz.getDeclaredConstructor(ViewGroup::class.java)
        return constructor.newInstance(overlayLayout)
    }


    open fun setSpeed(speed: Float) {
        // Skips the call only when both the stored speed and the player's speed match. With no
        // player the player's speed reads as null, so the speed is still stored and listeners are
        // notified.
        if (this.mSpeed == speed && player?.playbackParameters?.speed == speed) {
            return
        }
        setMCurrentSpeed(speed)
        player?.setPlaybackParameters(PlaybackParameters(speed))

    }

    open fun notifySpeedChanged(speed: Float) {
        for (listener in listeners) {
            listener.onSpeedChanged(speed)
        }
    }

    /**
     * Applies a speed without storing it. For example, applySpeed(2f, false) plays at double
     * speed, and a later call with isRelease true returns to mSpeed.
     */
    open fun applySpeed(speedInMode: Float, isRelease: Boolean) {
        var speed = speedInMode
        // With isRelease the argument is ignored and the stored mSpeed is reapplied. mSpeed itself
        // is never changed here.
        if (isRelease) {
            speed = this.mSpeed
        }
        player?.setPlaybackParameters(PlaybackParameters(speed))
        notifySpeedChanged(speed)
    }

    /**
     * Returns 0 while no player is bound.
     */
    override fun getVideoDuration(): Long {
        return this.player?.duration ?: 0L
    }

    fun getSpeed(): Float {
        return mSpeed
    }

    /**
     * Every scrub move reaches listeners as a seek with the flag set to true.
     */
    fun notifySeek(position: Long) {
        for (listener in listeners) {
            listener.onSeekTo(position, true)
        }
    }


    fun notifyScrubStop(position: Long, canceled: Boolean) {
        for (listener in listeners) {
            listener.onScrubStop(position, canceled)
        }
    }

    // 根据视频比例、播放器比例和裁剪位置，计算视频的偏移量
    open val friendlyOffset: Float
        get() {
            getVideoData()?.let {
                val hasCropArea =
                    it.height > it.width && it.cropFraction != 0.5F// 竖版视频，且裁剪位置不居中
                if (hasCropArea) {
                    val realRatio = height * 1F / width// 播放器显示比例
                    val ratio = it.height * 1F / it.width// videoData 比例

                    // Worked example: a view of 1080×1920 has realRatio 1.778, a 720×1440 video
                    // has ratio 2.0, and cropFraction 0.3 gives offsetF = 0.2 × (1920 × 2.0 /
                    // 1.778) = 432.
                    val offsetF = (0.5F - it.cropFraction) * (height * ratio / realRatio)

                    var offset = (ratio - realRatio) / 2 * width // 可偏移的最大范围
                    if (offset < 0) {
                        offset *= -1
                    }
                    // The shift is fenced to ±offset. In the example offset = (2.0 − 1.778) / 2 ×
                    // 1080 = 120, so 432 is cut to 120.
                    var offsetFenced = offsetF.coerceAtLeast(-1 * offset)
                    offsetFenced = offsetFenced.coerceAtMost(offset)
                    return offsetFenced
                }
            }
            return 0f
        }


    /**
     * A miss is stored as null, but a null entry reads the same as a missing one, so the next call
     * searches again.
     */
    open fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
