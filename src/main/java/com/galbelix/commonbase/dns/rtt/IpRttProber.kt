package com.galbelix.commonbase.dns.rtt

import com.galbelix.commonbase.dns.probe.LatencyProbe
import com.galbelix.commonbase.dns.probe.LatencyProbeBase

/**
 * Measures how fast an address of a host answers, with [LatencyProbe].
 */
object IpRttProber {
    private val probe: LatencyProbeBase = LatencyProbe()

    /**
     * The mean of the probe's samples in ms. -1 when the probe is off or any sample fails, so an
     * unreachable address costs one timeout and not one per sample.
     */
    fun measureRtt(ip: String, host: String): Int {
        if (!probe.isEnabled()) return -1
        val count = probe.getSampleCount().coerceAtLeast(1)
        var total = 0L
        for (i in 0 until count) {
            val rtt = probe.measureLatency(ip, host)
            if (rtt < 0) return -1
            total += rtt
        }
        return (total / count).toInt()
    }
}
