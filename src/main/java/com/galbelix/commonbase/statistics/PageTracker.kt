package com.galbelix.commonbase.statistics

/** Page-view calls under the names other modules use; [PageViewTracker] does the work. */
object PageTracker {
    fun onPageStart(pageName: String, provider: TrackPropertyProvider?) = PageViewTracker.enterPage(pageName, provider)

    fun onPageEnd(pageName: String) = PageViewTracker.leavePage(pageName)
}
