/*
 * Turns the scroll stops of a RecyclerView into one delayed callback that reports the range of
 * item positions counting as visible, and keeps a record of items already reported as exposed. The
 * scroll listener added at construction calls scheduleCheck when scrolling goes idle and
 * cancelCheck for any other state. A check that is still pending after 250 ms reads the
 * LinearLayoutManager and widens each end of the range to a partly shown item when about two
 * thirds of it is visible. It then passes the positions to the listener. addIfNotExposed works
 * apart from this path and lets callers skip items already counted.
 */
package com.galbelix.commonbase.statistics

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Desc: a helper for tracking item exposure states.
 */
class ExposureTracker<T>(
    private var recyclerView: RecyclerView,
    private var listener: VisibleRangeListener?
) {

    /**
     * Items recorded by addIfNotExposed, compared with equals; no member of this class removes
     * them, so the list only grows.
     */
    private val exposedItems = ArrayList<T>()
    /**
     * Quiet period after scrolling stops before the range is read; a new scroll within it cancels
     * the pending check.
     */
    private val delayMillis = 250L
    /**
     * Handle of the single pending check, so cancelCheck can dispose it; it still refers to the
     * last task after that task has run.
     */
    private var scheduledTask: Disposable? = null

    init {
        AppMethodBeat.i(18143)
        // Registered once per tracker; this class never removes it.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                AppMethodBeat.i(18145)
                // When the redirect reports the call as supported, the body is skipped; every
                // early return here and below still closes the AppMethodBeat pair it opened.
                if (PatchProxy.proxy(arrayOf(recyclerView, newState),
                        this,
                        changeQuickRedirect,
                        false,
                        5565,
                        arrayOf(RecyclerView::class.java, Integer.TYPE),
                        Void.TYPE).isSupported
                ) {
                    AppMethodBeat.o(18145)
                    return
                }
                // Only the idle state starts a check, and dragging or settling cancels it, so a
                // fling that settles and then rests fires one check 250 ms after it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleCheck()
                } else {
                    cancelCheck()
                }
                AppMethodBeat.o(18145)
            }
        })
        AppMethodBeat.o(18143)
    }

    fun setListener(listener: VisibleRangeListener?) {
        this.listener = listener
    }

    fun scheduleCheck() {
        AppMethodBeat.i(18137)
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5559, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(18137)
            return
        }
        // Cancelling first keeps at most one check pending, so repeated idle events restart the
        // wait instead of stacking callbacks.
        cancelCheck()
        // Runs on the main thread, where the layout manager and child views can be read.
        scheduledTask = AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
            override fun run() {
                AppMethodBeat.i(18146)
                if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5566, arrayOf(), Void.TYPE).isSupported) {
                    AppMethodBeat.o(18146)
                    return
                }
                notifyVisibleRange()
                AppMethodBeat.o(18146)
            }
        }, delayMillis, TimeUnit.MILLISECONDS)
        AppMethodBeat.o(18137)
    }

    fun cancelCheck() {
        AppMethodBeat.i(18138)
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5560, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(18138)
            return
        }
        // A task that has already run or been disposed is left alone.
        if (scheduledTask != null && !scheduledTask!!.isDisposed) {
            scheduledTask?.dispose()
        }
        AppMethodBeat.o(18138)
    }

    private fun notifyVisibleRange() {
        AppMethodBeat.i(18139)
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 5561, arrayOf(), Void.TYPE).isSupported) {
            AppMethodBeat.o(18139)
            return
        }
        // With any other layout manager type, both positions are null and fall back to 0 below, so
        // the listener is called with (0, 0).
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // A partly shown first item counts only when it is mostly visible; otherwise the range
        // starts at the first fully shown item, and the same rule applies to the last item.
        val firstVisibleItemPosition =
            if (isFirstItemMostlyVisible()) layoutManager?.findFirstVisibleItemPosition()
            else layoutManager?.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItemPosition =
            if (isLastItemMostlyVisible()) layoutManager?.findLastVisibleItemPosition()
            else layoutManager?.findLastCompletelyVisibleItemPosition()
        // Elvis binds tighter than >=, so each side reads (position ?: 0) >= 0; a -1
        // (RecyclerView.NO_POSITION, for example when no item is fully shown) at either end
        // suppresses the callback.
        if (firstVisibleItemPosition ?: 0 >= 0 && lastVisibleItemPosition ?: 0 >= 0) {
            listener?.onVisibleRange(firstVisibleItemPosition ?: 0, lastVisibleItemPosition ?: 0)
        }
        AppMethodBeat.o(18139)
    }

    private fun isFirstItemMostlyVisible(): Boolean {
        AppMethodBeat.i(18140)
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(), this, changeQuickRedirect, false, 5562, arrayOf(), java.lang.Boolean.TYPE
        )
        if (patchProxyResult.isSupported) {
            val booleanValue = patchProxyResult.result as Boolean
            AppMethodBeat.o(18140)
            return booleanValue
        }
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        // Null when no view is laid out at that position, which makes the method return false.
        val itemView: View? = recyclerView.layoutManager?.findViewByPosition(firstVisibleItemPosition)
        if (itemView != null) {
            val itemHeight = itemView.height.toFloat()
            // The part cut off above the top edge is |y|: a 300 px item at y = -90 shows 210 px, a
            // ratio of 0.7, so it counts; at y = -120 it shows 180 px, a ratio of 0.6, so it does
            // not.
            val visibleHeight = itemHeight - abs(itemView.y)
            val result = visibleHeight / itemHeight >= 0.6667f
            AppMethodBeat.o(18140)
            return result
        }
        AppMethodBeat.o(18140)
        return false
    }

    private fun isLastItemMostlyVisible(): Boolean {
        AppMethodBeat.i(18141)
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(), this, changeQuickRedirect, false, 5563, arrayOf(), java.lang.Boolean.TYPE
        )
        if (patchProxyResult.isSupported) {
            val booleanValue = patchProxyResult.result as Boolean
            AppMethodBeat.o(18141)
            return booleanValue
        }
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
        val itemView: View? = recyclerView.layoutManager?.findViewByPosition(lastVisibleItemPosition)
        if (itemView != null) {
            val itemHeight = itemView.height.toFloat()
            val itemTop = itemView.y
            // Measured from the item's top to the list's bottom: in a 1000 px list, a 300 px item
            // at y = 780 gives 220 / 300 ≈ 0.73 and counts; at y = 800 it gives 200 / 300 ≈
            // 0.66667, just under 0.6667f, so it does not.
            val visibleHeight = recyclerView.height - abs(itemTop)
            val result = visibleHeight / itemHeight >= 0.6667f
            AppMethodBeat.o(18141)
            return result
        }
        AppMethodBeat.o(18141)
        return false
    }

    /**
     * Returns true when the item was already recorded and false when this call added it, so the
     * first call with an item gives false and any later call gives true.
     */
    fun addIfNotExposed(item: T): Boolean {
        AppMethodBeat.i(18142)
        val patchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(item),
            this,
            changeQuickRedirect,
            false,
            5564,
            arrayOf(Any::class.java),
            java.lang.Boolean.TYPE
        )
        if (patchProxyResult.isSupported) {
            val booleanValue = patchProxyResult.result as Boolean
            AppMethodBeat.o(18142)
            return booleanValue
        }
        val contains = exposedItems.contains(item)
        if (!contains) {
            exposedItems.add(item)
        }
        AppMethodBeat.o(18142)
        return contains
    }

    /**
     * Receives the start and end positions of the visible range on the main thread, after the
     * delayed check.
     */
    interface VisibleRangeListener {
        fun onVisibleRange(start: Int, end: Int)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
