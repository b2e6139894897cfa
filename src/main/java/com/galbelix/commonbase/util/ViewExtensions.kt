package com.galbelix.commonbase.util

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup

/**
 * A click listener that drops a click coming within 500 ms of the one it let through.
 */
class DebouncedClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private val interval = 500L
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < interval) {
            return
        }
        lastClick = now
        listener.onClick(v)
    }
}

/** A click listener that ignores repeated taps (see DebouncedClickListener). */
fun View.setOnQuickClickListener(listener: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener { listener(it) })
}

fun View.setQuickClickListener(listener: (View) -> Unit) = setOnQuickClickListener(listener)

fun View.onClick(listener: (View) -> Unit) = setOnQuickClickListener(listener)

fun View.clickHandler(handler: (View) -> Unit) = setOnQuickClickListener(handler)

/** Takes the view out of its parent, if it has one. */
fun View.removeSelf() {
    (parent as? ViewGroup)?.removeView(this)
}

/** True when this time (ms) lies more than [days] days before now. */
fun Long.isOlderThanDays(days: Int): Boolean = System.currentTimeMillis() - this > days * 24L * 60 * 60 * 1000

@JvmName("isTimeOlderThanDays")
fun isOlderThanDays(time: Long, days: Int): Boolean = time.isOlderThanDays(days)

object ViewExtensions {
    @JvmStatic
    fun setOnQuickClickListener(view: View, listener: (View) -> Unit) = view.setOnQuickClickListener(listener)

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
