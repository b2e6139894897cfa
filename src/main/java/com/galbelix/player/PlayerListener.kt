/*
 * Callback contract for player events: state, buffering, progress, seeking, repeat, UI visibility,
 * fullscreen and speed. Implementers receive every event. PlayerListenerAdapter supplies empty
 * bodies, so listeners can override only what they need.
 */
package com.galbelix.player

import com.galbelix.player.overlay.PlayerState

interface PlayerListener {
    fun onStateChanged(state: PlayerState)

    fun onPlayingChanged(isPlaying: Boolean)

    fun onLoadingChanged(isLoading: Boolean)

    fun onError(error: Throwable)

    /**
     * fromUser separates user-initiated seeks from programmatic ones.
     */
    fun onSeekTo(position: Long, fromUser: Boolean)

    fun onPositionChanged(positionMs: Long)

    fun onStart()

    fun onPause()

    fun onResume()


    fun onComplete()

    fun onBufferStart()

    fun onBufferEnd()

    fun onRelease()

    fun onVolumeChanged(volume: Float)

    fun onBufferProgress(bufferProgress: Int)

    /**
     * Overloaded with the fractional onProgressUpdate below, so implementers must pick the right
     * signature.
     */
    fun onProgressUpdate(position: Long)

    fun onVideoDataChanged(videoData: VideoData)

    fun onProgressDrag(posDiff: Float, volumeDiff: Float, direction: Long)

    /**
     * progress and bufferedPercent are fractions of duration (ms).
     */
    fun onProgressUpdate(progress: Float, bufferedPercent: Float, duration: Long)

    fun onControllerVisibilityChanged(visible: Boolean)

    fun onVideoStart(videoData: VideoData)

    /**
     * count: loops of the same item so far, from 1.
     */
    fun onRepeat(count: Int)

    fun onStop()

    fun onFullScreenChanged(isFullScreen: Boolean)

    fun onSpeedChanged(speed: Float)

    fun onScrubStop(position: Long, canceled: Boolean)
}
