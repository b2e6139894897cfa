/*
 * Binds one texture view and one VideoPlayerHolder to whichever PlayerControl is passed to play,
 * and drives play and stop from the host lifecycle events it observes. The play path is
 * releasePlayerView, then attachVideo, then refreshPlayback, then applyPlayState. The flags
 * resumed, stopped and activeOnScreen are shared by the lifecycle callbacks, and those callbacks
 * return early when the host is not the top activity. On pause or stop, stopPlayback mutes the
 * player and removes callbacks. On the next start or resume, restorePlayback reloads the saved
 * position and binds everything again. Listeners from addListener reach a player only when
 * callbacks are next attached.
 */
package com.velberix.island.playerview.player

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velberix.island.feed.export.PlayStatusCache
import com.galbelix.player.CustomTextureView
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerListener
import com.galbelix.player.VideoData
import com.galbelix.player.VideoPlayerHolder
import com.galbelix.player.cache.MediaCacheUtils
import com.xiaomi.bn.utils.coreutils.AppContext

/**
 * 基础播放器视图封装，用于页面级别的播放器控制
 */
open class BasePlayerViewController(val context: Context, lifecycle: Lifecycle) :
    LifecycleObserver {

    /**
     * 纹理视图，用于绑定视频Surface
     */
    val textureView: CustomTextureView

    /**
     * 播放器实例
     */
    var playerView: PlayerControl? = null

    /**
     * 当前播放的视频数据
     */
    var videoData: VideoData? = null
        /**
         * Written only inside this class and cleared by releasePlayerView.
         */
        private set

    val mediaPlayer: VideoPlayerHolder
    /**
     * Registered as playback callbacks on each player attached, and removed when it is detached.
     */
    private val listeners: ArrayList<PlayerListener>
    /**
     * Set on ON_RESUME and cleared on ON_PAUSE; applyPlayState chooses between play and stop from
     * it.
     */
    private var resumed: Boolean = false
    /**
     * True from stopPlayback until restorePlayback, which keeps either from running twice in a
     * row.
     */
    private var stopped: Boolean = false
    /**
     * Recomputed on start and resume; onPause and onStop do nothing while it is false.
     */
    private var activeOnScreen: Boolean = true

    init {
        textureView = CustomTextureView(context)
        mediaPlayer = VideoPlayerHolder()
        listeners = arrayListOf()
        lifecycle.addObserver(this)
        mediaPlayer.initialize(context, true)
    }


    /**
     * Videos without a play URL are ignored. The old player view is released before attaching, and
     * refreshPlayback plays the new player, or stops it if the page is not resumed.
     */
    open fun play(video: VideoData, player: PlayerControl) {
        // A video with no URL is ignored silently and the current player is kept.
        if(video.playUrl.isNullOrEmpty())return
        textureView.setSuppressDestroy(false)
        // The URL is known to be non-null after the check above.
        MediaCacheUtils.preCacheInBackground(video.playUrl!!)
        releasePlayerView()
        if (video != videoData) videoData = video
        attachVideo(video, player)
        refreshPlayback()
    }

    open fun refreshPlayback() {
        // Pausing first means applyPlayState always starts from a paused player.
        playerView?.pause()
        applyPlayState()
    }

    /**
     * Callbacks, texture and holder are bound before the video data is set on the player.
     */
    open fun attachVideo(video: VideoData, player: PlayerControl) {
        attachListeners(player)
        player.setTextureView(textureView)
        player.addPlayerListener(mediaPlayer)
        mediaPlayer.getExoPlayer()?.setVideoTextureView(textureView)
        playerView = player
        playerView?.setVideoData(video)
    }

    /**
     * While resumed, looping is switched off and the player plays; otherwise it is stopped.
     */
    fun applyPlayState() {
        if (resumed) {
            playerView?.setLooping(false)
            playerView?.play()
        } else {
            playerView?.stop()
        }
    }

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    /**
     * The texture view and the holder are kept for reuse; only the player reference and its
     * callbacks are dropped.
     */
    open fun releasePlayerView() {
        playerView?.stop()
        playerView?.resume()
        playerView?.setMuted(false)
        detachListeners(playerView)
        playerView = null
        videoData = null
    }

    /**
     * Clearing the listeners means players attached later get no callbacks from this controller.
     */
    open fun destroy() {
        playerView?.resume()
        playerView?.setMuted(true)
        playerView?.release()
        detachListeners(playerView)
        listeners.clear()
        mediaPlayer.getExoPlayer()?.clearVideoTextureView(textureView)
        mediaPlayer.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {
        activeOnScreen = isTopActivity()
        if (!activeOnScreen) return
        // A start that follows a stop rebinds the player, which stays paused until onResume.
        if (stopped) {
            restorePlayback()
        }
    }

    /**
     * True when the newest tracked activity is this context or is finishing. An empty list gives
     * false.
     */
    private fun isTopActivity(): Boolean {
        val top = AppContext.getActivityList().let { list ->
            when {
                list.isEmpty() -> null
                else -> list.last().get()
            }
        }

        return (top == context || top?.isFinishing ?: false)
    }

    private fun restorePlayback() {
        stopped = false
        // The resume flag is set only for a positive saved position.
        videoData?.resumePosition = getSavedPosition()
        videoData?.config?.isPlayResumePosition = (videoData?.resumePosition ?: 0L) > 0L
        playerView?.let {
            // This return leaves restorePlayback entirely, so nothing is rebound when there is no
            // video data.
            if (videoData == null) return
            it.setVideoData(videoData!!)
        }

        attachListeners(playerView)
        playerView?.setTextureView(textureView)
        playerView?.addPlayerListener(mediaPlayer)
        mediaPlayer.getExoPlayer()?.setVideoTextureView(textureView)
        // Left paused; onResume calls play right after this.
        playerView?.pause()
    }

    fun attachListeners(player: PlayerControl?) {
        listeners.forEach { player?.addPlaybackCallback(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        activeOnScreen = isTopActivity()
        if (!activeOnScreen) return
        // Set before restoring so that later applyPlayState calls play.
        resumed = true
        onForeground()
        if (stopped) {
            restorePlayback()
        }
        // Suppression is turned on in onPause and off here and in play.
        textureView.setSuppressDestroy(false)
        playerView?.play()
    }

    private fun getSavedPosition(): Long {
        videoData?.videoId?.let {
            var seconds = PlayStatusCache.getPlayStatus(it)
            // 距离结尾不足1秒时从头播放
            if (seconds + 1000 > (videoData?.duration ?: 0L)) seconds = 0
            return seconds
        }
        return 0
    }

    open fun onForeground() {}
    open fun onBackground() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
        if (!activeOnScreen) return
        resumed = false
        onBackground()
        textureView.setSuppressDestroy(true)

        // onPause already runs stopPlayback, so the onStop that follows finds stopped true and
        // skips it.
        playerView?.stop()
        if (!stopped) {
            stopPlayback()
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop() {
        if (!activeOnScreen) return
        if (!stopped) {
            stopPlayback()
        }
    }

    /**
     * The player is resumed, then muted, so it stays silent while the page is stopped.
     */
    private fun stopPlayback() {
        stopped = true
        playerView?.resume()
        playerView?.setMuted(true)
        detachListeners(playerView)
    }

    fun detachListeners(player: PlayerControl?) {
        listeners.forEach { player?.removePlaybackCallback(it) }
    }
}
