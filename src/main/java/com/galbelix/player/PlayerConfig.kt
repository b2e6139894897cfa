/*
 * Mutable per-video playback settings with defaults; the isRepeat, isPlayResumePosition and
 * isLocalFile fields match those that prepareVideo reads from videoData.config.
 */
package com.galbelix.player

data class PlayerConfig(
    var isRepeat: Boolean = true,
    var isPlayResumePosition: Boolean = false,
    var isSilencePlay: Boolean = false,
    private val progressEnabled: Boolean = true,
    val progressUpdateInterval: Long = 1000L,
    var adjustVideoRatio: Float = 0.57f,

    var isLandscapeModeEnabled: Boolean = true,
    var isLocalFile: Boolean = false,
    var barrageMaxLine: Int = 5,
    var barrageTextSizeInDP: Float = 16.0f,
    var barrageMarginInDP: Float = 10.0f,
)
