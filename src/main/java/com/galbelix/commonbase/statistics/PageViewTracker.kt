/*
 * Measures how long each named page stays current and reports that time as a page_view event when
 * the page is left or replaced. enterPage records a start time; if a different page was current,
 * it first reports that page through leavePage. reportPageView merges the current provider's
 * properties with the page name and the duration in seconds, then clears that page's start time
 * and the provider. All state lives in this single object, so only one page is current at a time.
 */
package com.galbelix.commonbase.statistics

import android.os.SystemClock
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics

/**
 * Desc: 页面浏览统计
 */
object PageViewTracker {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private var currentPage: String? = null
    private var currentProvider: TrackPropertyProvider? = null
    /**
     * Start times from elapsedRealtime, keyed by page name; an entry is removed once it is
     * reported.
     */
    private val startTimes = HashMap<String, Long>()

    fun enterPage(pageName: String, provider: TrackPropertyProvider?) {
        AppMethodBeat.i(18147)
        if (PatchProxy.proxy(arrayOf(pageName, provider), this, changeQuickRedirect, false, 5567,
                arrayOf(String::class.java, TrackPropertyProvider::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(18147)
            return
        }
        val oldPage = currentPage
        // Entering the page that is already current reports nothing and only restarts its timer.
        if (!oldPage.isNullOrEmpty() && pageName != oldPage) {
            // Runs before the provider is replaced, so the old page's event carries the old
            // provider's properties.
            leavePage(oldPage)
        }
        currentProvider = provider
        startTimes[pageName] = SystemClock.elapsedRealtime()
        currentPage = pageName
        AppMethodBeat.o(18147)
    }

    fun leavePage(pageName: String) {
        AppMethodBeat.i(18148)
        if (PatchProxy.proxy(arrayOf(pageName), this, changeQuickRedirect, false, 5568,
                arrayOf(String::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(18148)
            return
        }
        // Reports only the current page when it has a start time; a report removes that time, so
        // leaving the same page again sends nothing.
        if (startTimes.containsKey(pageName) && currentPage == pageName) {
            val currentTime = SystemClock.elapsedRealtime()
            val startTime = startTimes[pageName]
            // Whole seconds, truncated: 2500 ms gives 2, and a stay under one second gives 0.
            reportPageView(pageName, (currentTime - (startTime ?: 0L)) / 1000)
        }
        AppMethodBeat.o(18148)
    }

    private fun reportPageView(pageName: String, duration: Long) {
        AppMethodBeat.i(18149)
        if (PatchProxy.proxy(arrayOf(pageName, duration), this, changeQuickRedirect, false, 5569,
                arrayOf(String::class.java, java.lang.Long.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(18149)
            return
        }
        // The provider's map is copied into a fresh one, which is then filled
        val map: MutableMap<String, Any> = (currentProvider?.getTrackProperty("page_view") as? Map<String, Any>)
            ?.toMutableMap() ?: mutableMapOf()
        // Set after the copy, so these keys override provider values with the same name.
        map["belong_page"] = pageName
        map["duration"] = duration
        map["ext"] = ""
        OneTrackStatistics.instance.trackEvent("page_view", map)
        startTimes.remove(pageName)
        currentProvider = null
        AppMethodBeat.o(18149)
    }
}
