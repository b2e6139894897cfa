/*
 * Times a TCP connect for the probe base class; sample count is fixed at 10 and probing always
 * enabled.
 */
package com.galbelix.commonbase.dns.probe

import com.galbelix.commonbase.dns.probe.LatencyProbeBase
import com.xiaomi.bn.utils.coreutils.CloseUtils
import java.net.InetSocketAddress
import java.net.Socket

class LatencyProbe : LatencyProbeBase() {
    override fun getSampleCount(): Int = 10

    override fun isEnabled(): Boolean = true

    // Time in ms to open a TCP connection to port 80 of the ip, or -1 on failure
    override fun measureLatency(ip: String, host: String): Int {
        var socket: Socket? = null
        try {
            val stamp = System.currentTimeMillis()
            socket = Socket()
            val remoteAddr = InetSocketAddress(ip, 80)
            // Waits up to 5000 ms for the handshake; timing stops right after connect returns.
            socket.connect(remoteAddr, 5000)
            val rtt = System.currentTimeMillis() - stamp
            return rtt.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {
            // Runs on both success and failure, closing the socket even when it never connected.
            CloseUtils.closeQuietly(socket)
        }
    }
}
