/*
 * Records app lifecycle analytics for startup, page opens, user activity, first launch and app
 * close. It sends each one to the tracking API, and start and close also go to OneTrack events.
 * Each public entry point first checks AppPrefs.isShowProtocolDialog(). While that is false, the
 * call is queued on DeferredRunner and run again later. trackPageOpen sets appStartTime and stores
 * the app_start parameters, and trackAppClose later reads both to split a session at midnight and
 * replay the start for the new day. Most server responses are dropped by small Consumer objects;
 * only the first-start and user-active handlers write preferences.
 */
package com.galbelix.commonbase.statistics

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.galbelix.commonbase.account.AccountPrefs
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.activity.DeferredRunner
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.TrackingType
import com.galbelix.commonbase.net.ApiClient
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.util.NotificationHelper
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.TimeUtils
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object AppStatsTracker {
    /**
     * Set when the app_start request is made and moved to the next midnight after a close that
     * crosses a day; isSameDay compares against it.
     */
    private var appStartTime = 0L
    /**
     * Parameters of the last app_start event, kept so a midnight-crossing close can report the
     * start again; cleared at the end of every trackAppClose.
     */
    private var pendingStartParams: Map<String, Any?>? = null
    /**
     * True until the first trackPageOpen passes the protocol check, which is then reported as a
     * cold start.
     */
    private var firstViewPending = true
    /**
     * Cleared after every reported page open, so later opens are skipped until
     * setViewTrackingEnabled(true) is called.
     */
    private var viewTrackingEnabled = true

    /**
     * Video ids in insertion order with no duplicates; addVideoId ignores an id already present.
     */
    private val pendingVideoIds = mutableListOf<String>()
    fun getAppStartTime(): Long = appStartTime

    fun scheduleStartup() {
        if (AppPrefs.isShowProtocolDialog()) {
            // Runs StartUpMainRunnable on the io scheduler, so the user-active and first-start
            // requests happen off the calling thread.
            Schedulers.io().scheduleDirect(StartUpMainRunnable)
        } else {
            // Retry once the deferred runner is ready.
            DeferredRunner.instance.whenReady(StartUpRunnable)
        }
    }

    fun addVideoId(videoId: String) {
        if (!pendingVideoIds.contains(videoId)) {
            pendingVideoIds.add(videoId)
        }
    }

    fun clearVideoIds() {
        pendingVideoIds.clear()
    }

    fun getVideoIdCount(): Int {
        return pendingVideoIds.size
    }

    fun trackAppClose(closePage: String?, duration: Long) {
        if (!AppPrefs.isShowProtocolDialog()) {
            DeferredRunner.instance.whenReady(Action {
                trackAppClose(closePage, duration = duration)
            })
            return
        }
        // Example: start at 23:50, close at 00:10 with a duration of 20 minutes. The else branch
        // finds next midnight, and 00:10 minus 20 minutes is 23:50, so firstDuration is 10
        // minutes. The first close carries 10 minutes with is_across_day 1, app_start is replayed,
        // and a second close carries the remaining 10 minutes.
        if (isSameDay(System.currentTimeMillis())) {
            reportAppClose(closePage, duration, isAcrossDay = false)
            val lastUseTime = AppPrefs.getAppLastUseTime()
            AppPrefs.setAppLastUseTime(lastUseTime + duration)
        } else {
            // The session crossed midnight: split the duration at the day boundary
            // and report the start again for the new day.
            val dayStart = getNextDayStart(appStartTime)
            // coerceIn keeps the first part between 0 and the full duration, so the second part is
            // never negative.
            val firstDuration = (dayStart - (System.currentTimeMillis() - duration)).coerceIn(0L, duration)
            reportAppClose(closePage, duration = firstDuration, isAcrossDay = true)
            reportAppStartEvent(pendingStartParams)
            reportAppClose(
                closePage,
                duration = (duration - firstDuration),
                isAcrossDay = false
            )
            // The next day's usage starts from the part after midnight. The same-day branch adds each
            // duration to the stored total instead.
            AppPrefs.setAppLastUseTime(duration - firstDuration)
            // Moving the start to midnight lets a later close on the same new day take the
            // same-day branch.
            appStartTime = dayStart
        }
        pendingStartParams = null
    }

    private fun reportAppClose(closePage: String?, duration: Long, isAcrossDay: Boolean) {
        OneTrackStatistics.instance.trackEvent("app_close", mapOf(
            "close_page" to (closePage ?: ""),
            "duration" to duration / 1000,
            "is_across_day" to if (isAcrossDay) 1 else 0
        ))
        // The APP_EXIT request is sent for each OneTrack close event, so a midnight-crossing close
        // sends it twice; its result and errors are ignored.
        ApiClient.api.track(TrackingType.APP_EXIT, null)
            .subscribeOn(Schedulers.io())
            .subscribe(CloseResultIgnorer, CloseErrorIgnorer)
    }

    private fun getNextDayStart(time: Long): Long {
        // Adds 86,400,000 ms to the start of the day that contains time.
        return TimeUtils.getDayStart(time) + 24 * 3600 * 1000
    }

    fun isSameDay(time: Long): Boolean {
        return TimeUtils.isSameDay(appStartTime, time)
    }

    @JvmStatic
    fun trackUserActive() {
        if (!AppPrefs.isShowProtocolDialog()) {
            DeferredRunner.instance.whenReady(UserActiveRunnable)
            return
        }

        // Only sent for a logged-in user whose last successful report was not today.
        // UserActiveResultHandler stores that time, so this sends at most one successful report
        // per day.
        if (AccountPrefs.isLoggedIn() && !TimeUtils.isToday(AppPrefs.getLoginTrackTime())) {
            ApiClient.api.track(TrackingType.USER_ACTIVE, null)
                .subscribeOn(Schedulers.io())
                .doOnNext(UserActiveResultHandler)
                .subscribe(UserActiveResultIgnorer, UserActiveErrorIgnorer)
        }
    }

    /** The same as [trackUserActive], under the name the main screen uses. */
    fun reportActive() = trackUserActive()

    private fun trackFirstStart() {
        // Sent only while the stored flag is false; FirstStartResultHandler sets it on status 200,
        // so a failed request is retried on a later startup.
        if (!AppPrefs.isAppFirstStart()) {
            ApiClient.api.track(TrackingType.FIRST_START, null)
                .subscribeOn(Schedulers.io())
                .doOnNext(FirstStartResultHandler)
                .subscribe(FirstStartResultIgnorer, FirstStartErrorIgnorer)
        }
    }

    /**
     * The default consumer does nothing, and request errors are dropped by ViewErrorIgnorer.
     */
    fun trackView(page: String?, consumer: Consumer<in ModelBase<JsonObject>> = Consumer { }) {
        if (!AppPrefs.isShowProtocolDialog()) {
            DeferredRunner.instance.whenReady(Action {
                trackView(page, consumer)
            })
            return
        }

        ApiClient.api.track(TrackingType.VIEW, page)
            .subscribeOn(Schedulers.io())
            .subscribe(consumer, ViewErrorIgnorer)
    }

    fun trackPageOpen(source: String?, uri: Uri? = null) {
        if (!AppPrefs.isShowProtocolDialog()) {
            DeferredRunner.instance.whenReady(Action {
                trackPageOpen(source, uri)
            })
            return
        }
        // Only the first open, or an open after tracking was enabled again, gets past this check.
        if (!firstViewPending && !viewTrackingEnabled) {
            return
        }
        val startSource = normalizeSource(source)
        val videoId = uri?.getQueryParameter("videoId")

        if (firstViewPending) {
            firstViewPending = false
            trackAppStart(startSource, true, videoId)
            viewTrackingEnabled = false
        } else {
            trackAppStart(startSource, false, videoId)
            viewTrackingEnabled = false
        }
    }

    fun setViewTrackingEnabled(enabled: Boolean) {
        viewTrackingEnabled = enabled
    }

    private fun trackAppStart(startSource: String, isFirstStart: Boolean, videoId: String?) {
        // The start time is taken before the request, so the session is timed from the open, not
        // from the reply.
        appStartTime = System.currentTimeMillis()
        ApiClient.api.track(TrackingType.APP_START, null)
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.status == 200) {
                    // is_app_new is 1 or 0 from the server. On a request error it is -1, and for
                    // any other status no app_start event is sent.
                    val isNew = result.data["isNew"].asBoolean
                    reportAppStart(startSource, isFirstStart, if (isNew) 1 else 0, videoId)
                }
            }, {
                reportAppStart(startSource, isFirstStart, -1, videoId)
            })
    }

    private fun reportAppStart(startSource: String, isColdStart: Boolean, isAppNew: Int, videoId: String?) {
        val params = mutableMapOf<String, Any?>(
            "start_type" to if (isColdStart) "cold" else "hot",
            "source" to startSource,
            "is_app_new" to isAppNew
        )
        // A failure while reading the audio or notification state is swallowed, and the event is
        // sent without the fields that were not set.
        runCatching {
            val audioManager = AppContext.getContext()?.getSystemService(
                Context.AUDIO_SERVICE) as AudioManager?
            params["is_silent"] = if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) 1 else 0
            params["push_authorized"] = if (NotificationHelper.isNotificationEnabled(AppContext.getContext())) 1 else 0
        }
        if ((startSource == "push" || startSource == "deeplink") && !videoId.isNullOrEmpty()) {
            params["video_id"] = videoId
        }
        // Stored for trackAppClose so it can replay app_start after midnight.
        pendingStartParams = params
        OneTrackStatistics.instance.setCommonProperty("is_app_new", isAppNew)
        reportAppStartEvent(params)
    }

    private fun reportAppStartEvent(params: Map<String, Any?>?) {
        // After a close has cleared pendingStartParams, a replay receives null and sends nothing.
        if (params.isNullOrEmpty()) {
            return
        }
        OneTrackStatistics.instance.trackEvent("app_start", params)
    }

    private fun normalizeSource(source: String?): String {
        // "notification" counts as "push"; null and any other value become "initiative".
        return when (source) {
            "push", "notification" -> "push"
            "deeplink" -> "deeplink"
            else -> "initiative"
        }
    }

    /**
     * Drops the APP_EXIT reply.
     */
    object CloseResultIgnorer : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
        }
    }

    object CloseErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }


    object FirstStartResultHandler : Consumer<ModelBase<JsonObject>> {
        override fun accept(result: ModelBase<JsonObject>) {
            if (result.status == 200) {
                // Marks first start as reported, so trackFirstStart stops sending.
                AppPrefs.setAppFirstStart(true)
            }
        }
    }

    object FirstStartResultIgnorer : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
        }
    }

    object FirstStartErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    object UserActiveRunnable : Action {
        override fun run() {
            trackUserActive()
        }
    }

    object UserActiveResultHandler : Consumer<ModelBase<JsonObject>> {
        override fun accept(result: ModelBase<JsonObject>) {
            if (result.status == 200) {
                // Stores today's report time to suppress further reports today, and posts the
                // reply data to listeners of "login_day_active".
                AppPrefs.setLoginTrackTime(System.currentTimeMillis())
                LiveEventBus.get<JsonObject>("login_day_active").post(result.data)
            }
        }
    }

    object UserActiveResultIgnorer : Consumer<ModelBase<JsonObject>> {
        override fun accept(t: ModelBase<JsonObject>) {
        }
    }

    object UserActiveErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    object ViewErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    object StartUpRunnable : Action {
        override fun run() {
            // Calls scheduleStartup again, which checks the protocol flag once more before
            // sending.
            scheduleStartup()
        }
    }

    object StartUpMainRunnable : Runnable {
        override fun run() {
            // Sends user activity before first start; the two requests are independent.
            trackUserActive()
            trackFirstStart()
        }
    }
}
