/*
 * Creates ExoPlayer instances tuned for short videos and loads a VideoData into one. createPlayer
 * wires in the shared bandwidth meter and PriorityTaskManager from PlayerDataSources. prepareVideo
 * sets repeat mode and the optional resume seek, then picks a local or remote source from the
 * config and prepares without autoplay.
 */
package com.galbelix.player

import android.content.Context
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

object PlayerFactory {
    var isEnabled = true

    fun createPlayer(context: Context): Player {
        val trackSelector = DefaultTrackSelector(
            context,
            AdaptiveTrackSelection.Factory()
        )

        // Equal min and max keep about 15 s buffered. Playback starts after 1 s, or after 2 s
        // following a rebuffer.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15_000,  // minBufferMs
                15_000,  // maxBufferMs
                1_000,   // bufferForPlaybackMs
                2_000    // bufferForPlaybackAfterRebufferMs
            )
            .build()

        return SimpleExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(PlayerDataSources.bandwidthMeter)
            .build()
            .apply {
                // Registers player loads with the shared clock, which outranks the -1000 prefetch
                // priority.
                setPriorityTaskManager(PlayerDataSources.clock)
            }
    }

    /**
     * Returns false for a null or empty URL, or when the player is not a SimpleExoPlayer.
     * Otherwise it returns true once prepare is called.
     */
    fun prepareVideo(player: Player, videoData: VideoData): Boolean {
        if (videoData.playUrl.isNullOrEmpty()) return false

        return (player as? SimpleExoPlayer)?.apply {
            // Leaves the player prepared but paused. Starting playback is up to the caller.
            playWhenReady = false
            setSeekParameters(SeekParameters.CLOSEST_SYNC)

            setRepeatMode(if (videoData.config.isRepeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)

            // Handle resume position
            val needSeek = videoData.config.isPlayResumePosition &&
                    videoData.resumeWindow != -1 &&
                    videoData.resumePosition > 0

            // Seeking before setMediaSource with resetPosition false keeps this window and
            // position. With no seek, the position resets to the start.
            if (needSeek) {
                seekTo(videoData.resumeWindow, videoData.resumePosition)
            }

            val mediaSource = if (videoData.config.isLocalFile)
                PlayerDataSources.createLocalMediaSource(videoData.playUrl!!)
            else PlayerDataSources.createMediaSource(videoData.playUrl!!)
            // Load media source
            setMediaSource(mediaSource, !needSeek)
            prepare()
        } != null
    }
}
