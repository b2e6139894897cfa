/*
 * Drives a simulated progress value toward a ceiling of 98 by posting a repeating task on a
 * Handler and reporting each new value to the listener. start() picks a tick interval from the
 * network type and posts the task, and stop() cancels it and resets progress to 0.
 */
package com.velberix.island.publish

import android.os.Handler
import com.xiaomi.bn.utils.coreutils.NetworkUtils

class ProgressCounter(private val listener: ProgressListener) {

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * ticks and listener calls run on that thread.
     */
    private val handler = Handler()
    private var progress: Int = 0
    private var intervalMs: Int = 500
    private var steps: Int = 3
    private var minProgress: Int = 0
    private var maxProgress: Int = 98

    fun start() {
        updateIntervalForNetwork()
        if (progress < minProgress) progress = minProgress
        handler.post(tickTask)
    }

    fun stop() {
        handler.removeCallbacks(tickTask)
        progress = 0
    }

    /**
     * start() replaces this value with the network-based interval, so it only lasts until the next
     * start().
     */
    fun setInterval(intervalMs: Int) {
        this.intervalMs = intervalMs
    }

    fun setStepCount(steps: Int) {
        this.steps = steps
    }

    // Each tick advances progress by a fraction of the remaining distance to maxProgress
    private val tickTask = object : Runnable {
        override fun run() {
            val delta = maxProgress - progress
            // Progress is updated before the delta check, using integer division; with the
            // defaults 0, 98 and 3 it goes 32, 54, 68.
            progress += delta / steps
            if (delta <= 0) {
                stop()
                return
            }
            listener.onProgress(progress)
            handler.postDelayed(this, intervalMs.toLong())
        }
    }

    // Faster networks tick faster
    private fun updateIntervalForNetwork() {
        val netType = NetworkUtils.getNetworkType()
        intervalMs = when {
            "WIFI" == netType -> 300
            "2G".contains(netType) -> 700
            "3G".contains(netType) -> 500
            "4G".contains(netType) -> 300
            else -> 500
        }
    }
}
