/*
 * Drives feed playback on top of BasePlayerViewController using two player holders: the inherited
 * mediaPlayer, and an ownPlayer that is initialized only when PlayerFactory.isEnabled. bindVideo
 * records the next video and preloads it into whichever holder choosePlayer picks. attachVideo
 * later takes that prepared holder, falling back to mediaPlayer, and wires it to the control and
 * the texture view. play, onForeground and onBackground register or drop an orientation sensor
 * listener, which is only created for landscape-enabled videos when the context is an Activity.
 */
package com.velberix.island.playerview.player

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.Player
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerFactory
import com.galbelix.player.VideoData
import com.galbelix.player.VideoPlayerHolder
import com.galbelix.player.controller.orientation.OrientationHandler
import com.galbelix.player.controller.orientation.OrientationSensorListener
import com.galbelix.player.controller.orientation.SensorRegistry

/**
 * Feed列表Controller，处理播放逻辑，切换显示,生命周期管理
 */
open class FeedPlayerViewController(context: Context, lifecycle: Lifecycle) : BasePlayerViewController(context, lifecycle) {
    private var video: VideoData? = null
    private var player: VideoPlayerHolder? = null
    private var preparedPlayer: VideoPlayerHolder? = null
    private val ownPlayer: VideoPlayerHolder = VideoPlayerHolder()
    private var ownPlayerReady = false
    private var sensorListener: OrientationSensorListener? = null

    init {
        if (PlayerFactory.isEnabled) {
            ownPlayer.initialize(context, false)
            ownPlayerReady = true
        }
    }

    override fun play(video: VideoData, control: PlayerControl) {
        super.play(video, control)

        // 如果开启了旋转屏，则监听屏幕方向管理播放
        // 否则，停止监听屏幕方向
        if (video.config.isLandscapeModeEnabled) isTopActivity() else restorePlayback()
    }

    override fun attachVideo(video: VideoData, control: PlayerControl) {
        attachListeners(control)
        // A holder preloaded by bindVideo takes priority, with mediaPlayer as the fallback. The
        // non-null assertions on the next two lines require one of them to be set.
        player = preparedPlayer ?: mediaPlayer
        control.addPlayerListener(player!!)
        player!!.getExoPlayer()?.setVideoTextureView(textureView)
        playerView = control
        playerView?.setVideoData(video)
        control.setTextureView(textureView)
    }

    override fun refreshPlayback() {
        if (video == videoData) {
            playerView?.setFullScreen(videoData?.config?.isRepeat ?: false)
        } else playerView?.pause()
        applyPlayState()
    }

    override fun onForeground() {
        isTopActivity()
    }

    override fun onBackground() {
        restorePlayback()
    }

    open fun isTopActivity() {
        if (videoData?.config?.isLandscapeModeEnabled == true) { // 横屏，支持旋转的播放控制
            // The null check stops repeated play or foreground calls from registering a second
            // listener. restorePlayback clears the field, so a later call can register again.
            if (context is Activity && sensorListener == null) {
                sensorListener = OrientationSensorListener(OrientationHandler(context as Activity))
                SensorRegistry.register(context, sensorListener!!)
            }
        }
    }

    open fun restorePlayback() {
        if (context is Activity && sensorListener != null) {
            SensorRegistry.unregister(context, sensorListener!!)
        }
        sensorListener = null
    }

    fun setMuted(muted: Boolean) {
        playerView?.setMuted(muted)
    }

    val savedPosition: Long
        get() = playerView?.getCurrentPosition() ?: 0L

    fun bindVideo(video: VideoData) {
        this.video = video
        // This uses the holder that the current player is not bound to, so preloading leaves the
        // playing video alone. The result is null when the current player is mediaPlayer and
        // ownPlayer is not ready.
        preparedPlayer = choosePlayer()

        val factory = PlayerFactory
        preparedPlayer?.getExoPlayer()?.let {
            // Preparation only runs when the chosen holder exposes an ExoPlayer. preparedPlayer is
            // kept either way, and attachVideo uses it as it is.
            factory.prepareVideo(it as Player, video)
        }
    }

    private fun choosePlayer(): VideoPlayerHolder? {
        // Picks the holder that is not currently playing. If the current player is mediaPlayer,
        // the next video preloads on ownPlayer when it is usable, and the other way round.
        return if (player == mediaPlayer) (if (ownPlayerReady) ownPlayer else null) else mediaPlayer
    }

    override fun releasePlayerView() {
        super.releasePlayerView()
        player = null
    }

    override fun destroy() {
        super.destroy()
        ownPlayer.release()
    }

    fun stopPlayback() {
        preparedPlayer = null

        video = null
        // With the flag cleared, choosePlayer stops offering ownPlayer. Later bindVideo calls then
        // preload onto mediaPlayer or onto nothing.
        ownPlayerReady = false
        ownPlayer.release()
    }
}
