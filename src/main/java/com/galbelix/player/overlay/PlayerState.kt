package com.galbelix.player.overlay

/**
 * Playback state of a BasePlayerView, reported to PlayerListener.onStateChanged and shown by the
 * overlays. BasePlayerView moves through IDLE, BUFFERING, PLAY (first start), PAUSE, RESUME (a
 * start after a pause), END, ERROR and STOP (detached or stopped by the view). READY, PLAYING,
 * PAUSED and ENDED are names some views test for as well; BasePlayerView itself does not report
 * them.
 */
enum class PlayerState {
    IDLE,
    PLAY,
    PAUSE,
    RESUME,
    BUFFERING,
    END,
    ERROR,
    STOP,
    READY,
    PLAYING,
    PAUSED,
    ENDED
}
