/*
 * Measures how long each tracked video takes from its play click to the first end of buffering,
 * and sends that load time and any playback errors to the statistics reporter. trackVideo must run
 * before playback so that currentVideo names a record; onBufferEnd and onError then look that
 * record up by videoId in a small LRU cache. trackVideo resets loadTime to 0, so each click yields
 * at most one load report. startTime is set at creation only when the protocol-dialog preference
 * is on, goes into the first load report and is then cleared.
 */
package com.velberix.island.feed.playback

import android.net.Uri
import android.os.SystemClock
import android.util.LruCache
import com.google.android.exoplayer2.ExoPlaybackException
import com.velberix.island.feed.model.VideoLoadingStatModel
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.statistics.StatisticsReporter
import com.galbelix.commonbase.statistics.elk.ElkApiLoadData
import com.galbelix.commonbase.statistics.elk.ElkExceptionData
import com.galbelix.player.PlayerListenerAdapter
import com.xiaomi.bn.utils.coreutils.ExceptionUtils

/**
 *
 * @Description: 负责把播放质量的一些数据上报
 * loadTime: 从点击播放(clickTime)到缓冲结束的耗时
 */
class PlaybackReporter : PlayerListenerAdapter() {
    /**
     * Holds at most 10 records keyed by videoId; once a record is evicted, onBufferEnd and onError
     * no longer find it, even while currentVideo still points at it.
     */
    private val videoCache = LruCache<String, VideoLoadingStatModel>(10)
    private var currentVideo: VideoLoadingStatModel? = null
    //创建时开始计时，第一次上报后清零
    private var startTime: Long = 0

    /**
     * startTime stays 0 unless AppPrefs.isShowProtocolDialog() is true, and in that case every
     * report has buffer_count 0 and duration 0.
     */
    init {
        startTime =
            if (AppPrefs.isShowProtocolDialog()) SystemClock.elapsedRealtime() else 0L
    }

    override fun onBufferEnd() {
        super.onBufferEnd()
        currentVideo?.videoId?.run {
            val video = videoCache[this]
            // The loadTime == 0 check means only the first buffer end after a click is reported;
            // later rebuffers are skipped until trackVideo runs again.
            if (video != null
                && video.clickTime > 0
                && video.loadTime == 0L
            ) {
                // Example: a click at 5000 ms and a buffer end at 5800 ms give loadTime 800.
                video.loadTime = SystemClock.elapsedRealtime() - video.clickTime
                reportVideoStats(video)
                // After this, later reports in this instance carry buffer_count 0 and duration 0.
                startTime = 0
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        currentVideo?.videoId?.run {
            val video = videoCache[this]
            if (video != null) {
                reportError(video, e)
            }
        }
    }

    fun trackVideo(videoLoadingStat: VideoLoadingStatModel?) {
        if (videoLoadingStat != null && videoLoadingStat.videoId != null) {
            // An existing record for the id is kept, so only resumePosition, clickTime and
            // loadTime are refreshed from the new argument.
            if (videoCache[videoLoadingStat.videoId!!] == null) {
                videoCache.put(videoLoadingStat.videoId!!, videoLoadingStat)
            }
            currentVideo = videoCache[videoLoadingStat.videoId]
            currentVideo?.run {
                resumePosition = videoLoadingStat.resumePosition
                clickTime = SystemClock.elapsedRealtime()
                loadTime = 0
            }
        }

    }

    private fun reportVideoStats(video: VideoLoadingStatModel) {
        val page = video.page
        var domain: String?=null
        video.playUrl?.let {
            val uri=Uri.parse(it)
            // If the URL has no parsable host, the whole URL is used as the domain.
            domain=uri.host?:video.playUrl
        }
        val video_source = video.source
        val video_ms = video.resumePosition
        // This is 1 only until the first load report clears startTime.
        val buffer_count = if (startTime > 0) 1L else 0L
        val buffer_duration = video.loadTime
        var duration = 0L
        if (startTime > 0) {
            duration = SystemClock.elapsedRealtime() - startTime
        }
        StatisticsReporter.report(
            ElkApiLoadData(
                page, domain, video_source, video_ms, buffer_count, buffer_duration,
                duration = duration,
                videoDuration = video.duration,
                type = "island_video"
            )
        )
    }

    private fun reportError(video: VideoLoadingStatModel, e: Throwable?) {
        var errorCode: String?=""
        // ExoPlayer errors give "ExoPlaybackException:" plus the numeric error type; other
        // throwables give their class name.
        if (e is ExoPlaybackException) {
            errorCode = "ExoPlaybackException:" + e.type
        }else{
            errorCode= e?.javaClass?.name ?: ""
        }
        StatisticsReporter.report(
            ElkExceptionData(
                "mobile-island",
                "videoFailed",
                errorCode,
                ExceptionUtils.getStackTraceString(e),
                video.playUrl ?: "",
                "videoId: " + video.videoId + ", source: " + video.source + ", page: " + video.page
            )
        )
    }

}
