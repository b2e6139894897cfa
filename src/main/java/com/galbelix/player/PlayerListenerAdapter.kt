/*
 * Gives every PlayerListener callback an empty body, so a subclass overrides only the events it
 * handles, and any other event is dropped silently. It is abstract, so it cannot be used as a
 * listener without a subclass.
 */
package com.galbelix.player

import com.galbelix.player.overlay.PlayerState

/**
 * Each method is a no-op with no return value, so calling super from an override adds no
 * behaviour.
 */
abstract class PlayerListenerAdapter: PlayerListener {
    override fun onStateChanged(state: PlayerState) {}
    override fun onPlayingChanged(isPlaying: Boolean) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onError(error: Throwable) {}
    override fun onSeekTo(position: Long, fromUser: Boolean) {}
    override fun onPositionChanged(positionMs: Long) {}
    override fun onStart() {}
    override fun onPause() {}
    override fun onResume() {}
    override fun onComplete() {}
    override fun onBufferStart() {}
    override fun onBufferEnd() {}
    override fun onRelease() {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onBufferProgress(bufferProgress: Int) {}
    override fun onProgressUpdate(position: Long) {}
    override fun onVideoDataChanged(videoData: VideoData) {}
    override fun onProgressDrag(posDiff: Float, volumeDiff: Float, direction: Long) {}
    /**
     * The fractional overload is stubbed separately from onProgressUpdate(Long), so overriding one
     * leaves the other a no-op.
     */
    override fun onProgressUpdate(progress: Float, bufferedPercent: Float, duration: Long) {}
    override fun onControllerVisibilityChanged(visible: Boolean) {}
    override fun onVideoStart(videoData: VideoData) {}
    override fun onRepeat(count: Int) {}
    override fun onStop() {}
    override fun onFullScreenChanged(isFullScreen: Boolean) {}
    override fun onSpeedChanged(speed: Float) {}
    override fun onScrubStop(position: Long, canceled: Boolean) {}
}
