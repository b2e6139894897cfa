/*
 * Measures how long a video plays and in which presentation mode, then sends that as one
 * "video_play" event per video. Player state callbacks drive it. PLAY and RESUME start a handler
 * tick that adds 1000 ms of play time each time it fires, with the interval scaled by playback
 * speed. Other states stop the tick, and STOP or END send the report. bindVideo reports the
 * outgoing video before taking a new one. updateMode adds wall-clock time to the mode being left,
 * and the counters are cleared after each report.
 */
package com.velberix.island.feed.detail

import android.os.Handler
import android.text.TextUtils
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.playerview.PlayerViewMode
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData
import com.galbelix.player.overlay.PlayerState
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.ceil

class PlayProgressTracker(
    private var player: PlayerControl?,
    private val pageSource: SourcePageProvider?,
) : PlayerListenerAdapter() {

    /**
     * Set once the current video is reported. bindVideo clears it for a new video, and so does
     * receiving the same VideoData again; reset leaves it set, so a later STOP or END does not
     * report the same video twice.
     */
    private var video: Video? = null
    private var reported = false
    /**
     * Bound to the looper of the constructing thread, so ticks run on that thread.
     */
    private val handler = Handler()
    private var videoData: VideoData? = null

    // 当前倍速
    private var playbackSpeed = 1f

    // 播放时长
    private var actualPlayTime = 0

    private var lastSwitchTime = 0L

    private var currentMode = ""

    /**
     * Set when bindVideo reports the outgoing video itself. The next STOP or END then skips its
     * report once, and the flag is cleared.
     */
    private var hasPendingReport = false

    private var isPlaying = false

    /**
     * Milliseconds per mode key; only keys that updateMode has added collect time.
     */
    private val modeDurations: MutableMap<String, Int> = mutableMapOf()

    // 倍速判断
    private var reportIntervalMs: Long = 1000L

    private var belongPage = ""

    fun setPlayer(player: PlayerControl?) {
        this.player = player
    }

    fun bindVideo(video: Video?, mode: PlayerViewMode?, isFullScreen: Boolean, belong: String = "") {
        belongPage = belong
        // belongPage is updated even when the same video is bound again.
        if (video == this.video) return
        if (this.video != null && !reported) {
            hasPendingReport = true
            reportProgress()
        }
        reported = false
        this.video = video
        updateMode(mode, isFullScreen)
    }

    // 呈现模式更新
    fun updateMode(mode: PlayerViewMode?, isFullScreen: Boolean) {
        // Full screen wins over the view mode; any other mode maps to an empty key, which still
        // gets its own entry.
        val newMode = when {
            isFullScreen -> "landscape"
            mode == PlayerViewMode.IMMERSIVE -> "immersive"
            mode == PlayerViewMode.NORMAL -> "normal"
            else -> ""
        }

        if (newMode == currentMode) return

        val now = System.currentTimeMillis()
        accumulateMode(currentMode, now)
        currentMode = newMode
        lastSwitchTime = now

        if (!modeDurations.containsKey(newMode)) {
            modeDurations[newMode] = 0
        }
    }

    private fun accumulateMode(mode: String, now: Long) {
        // The starting empty mode has no entry, so the first switch adds no time measured from a
        // lastSwitchTime of zero.
        if (!modeDurations.containsKey(mode)) return
        val delta = (now - lastSwitchTime).toInt()
        modeDurations[mode] = modeDurations[mode]!! + delta
    }

    override fun onVideoDataChanged(videoData: VideoData) {
        if (this.videoData == videoData) {
            reported = false
        }
        this.videoData = videoData
    }

    override fun onStateChanged(state: PlayerState) {
        when (state) {
            PlayerState.PLAY, PlayerState.RESUME -> {
                isPlaying = true
                postTickDelayed(reportIntervalMs)
            }
            else -> {
                isPlaying = false
                cancelTick()
                if (state == PlayerState.STOP || state == PlayerState.END) {
                    if (!hasPendingReport) reportProgress()
                    hasPendingReport = false
                }
            }
        }
    }

    /**
     * Handled as a playback speed change: the pending tick is replaced, so the new interval
     * applies at once.
     */
    override fun onVolumeChanged(speed: Float) {
        playbackSpeed = speed
        cancelTick()
        reportIntervalMs = getTickInterval()
        if (isPlaying) postTickDelayed(reportIntervalMs)

        VideoTracker.trackVideoOperate(
            video,
            pageSource?.getSourcePage() ?: "",
            "speed",
            "视频播放页",
            null,
            speed
        )
    }

    private fun postTickDelayed(intervalMs: Long) {
        handler.postDelayed(progressTicker, intervalMs)
    }

    private fun getTickInterval(): Long {
        // Each tick adds 1000 ms, so at speed 2 a tick fires every 500 ms and play time counts
        // content time.
        return (1000L / playbackSpeed).toLong()
    }

    private fun cancelTick() {
        handler.removeCallbacks(progressTicker)
    }

    private fun reportProgress() {
        if (video == null || reported) return
        reported = true
        var duration = video!!.duration
        if (duration == 0L) {
            // 数据没返回duration时使用播放器返回
            duration = player?.getVideoDuration() ?: 0L
        } else {
            duration = video!!.duration
        }

        // flush the last mode
        accumulateMode(currentMode, System.currentTimeMillis())

        // With a position of 40500 in 50000 ms this gives 0.81, written as "0.9" because of
        // CEILING rounding, while is_finish stays 0 since that check uses the raw value.
        val maxPlayProgress = (player?.getCurrentPosition() ?: 0L) / duration.toDouble()
        val actualPlayProgress = actualPlayTime / duration.toDouble()

        val decimalFormat = DecimalFormat("#.#")
        decimalFormat.roundingMode = RoundingMode.CEILING
        val params = video!!.getTrackProperty("video_play")
        params.put("max_play_progress", decimalFormat.format(maxPlayProgress))
        params.put("is_finish", if (maxPlayProgress >= 0.9) 1 else 0)
        params.put("duration", actualPlayTime / 1000)
        params.put("actual_play_progress", decimalFormat.format(actualPlayProgress))

        val immersiveSec = getModeSeconds("immersive")
        val normalSec = getModeSeconds("normal")
        val landscapeSec = getModeSeconds("landscape")
        // Flags and seconds share the order immersive, normal, landscape; a flag is 1 when that
        // mode has any time.
        params.put("video_show_type", listOf(
            if (immersiveSec > 0) 1 else 0,
            if (normalSec > 0) 1 else 0,
            if (landscapeSec > 0) 1 else 0
        ))
        params.put("type_duration", listOf(immersiveSec, normalSec, landscapeSec))
        params.put("video_time", duration / 1000)
        AppStatsTracker.addVideoId(video!!.videoId ?: "")

        val sourcePage = pageSource?.getSourcePage() ?: ""
        if (!TextUtils.isEmpty(belongPage)) {
            VideoTracker.trackVideoPlay(params, sourcePage, belongPage)
        } else {
            VideoTracker.trackVideoPlay(params, sourcePage)
        }
        reset()

    }

    private fun getModeSeconds(mode: String): Int {
        // Rounds up, so 1500 ms gives 2 and any part of a second counts as a whole one.
        return ceil((modeDurations[mode] ?: 0) / 1000f).toInt()
    }

    private fun reset() {
        actualPlayTime = 0
        modeDurations.clear()
        currentMode = ""
        lastSwitchTime = 0
    }

    private val progressTicker = object : Runnable {
        override fun run() {
            // Adds a fixed 1000 ms and reschedules itself with the current interval until
            // cancelTick removes it.
            actualPlayTime += 1000
            postTickDelayed(reportIntervalMs)
        }
    }
}
