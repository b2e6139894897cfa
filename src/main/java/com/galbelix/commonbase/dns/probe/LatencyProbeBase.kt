package com.galbelix.commonbase.dns.probe

/**
 * A way to time an address: how many samples to take, whether it runs at all, and one sample in
 * ms (-1 on failure).
 */
abstract class LatencyProbeBase {
    abstract fun getSampleCount(): Int

    abstract fun isEnabled(): Boolean

    abstract fun measureLatency(ip: String, host: String): Int
}
