package com.galbelix.commonbase.dns

import okhttp3.Dns
import java.net.InetAddress

/**
 * okhttp Dns: a registered domain resolves to the HTTP-DNS addresses DnsManager holds for it;
 * any other host, or one with no usable address, goes to the system resolver.
 */
class DnsResolver : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = DnsManager.resolveAddresses(hostname)
        return if (addresses.isNullOrEmpty()) Dns.SYSTEM.lookup(hostname) else addresses
    }
}
