package com.galbelix.commonbase.statistics

import androidx.recyclerview.widget.RecyclerView

/**
 * Exposure reporting for a list under the names other modules use: [ExposureTracker] reports the
 * visible range once scrolling has rested, and [checkExpose] asks for a report now.
 */
class ItemExposeHelper(recyclerView: RecyclerView, callback: Callback?) {
    interface Callback {
        fun onExpose(start: Int, end: Int)
    }

    private val tracker = ExposureTracker<Any>(recyclerView, null)

    init {
        setCallback(callback)
    }

    fun setCallback(callback: Callback?) {
        tracker.setListener(callback?.let {
            object : ExposureTracker.VisibleRangeListener {
                override fun onVisibleRange(start: Int, end: Int) = it.onExpose(start, end)
            }
        })
    }

    fun checkExpose() = tracker.scheduleCheck()
}
