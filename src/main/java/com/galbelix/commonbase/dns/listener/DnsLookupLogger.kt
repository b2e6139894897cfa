/*
 * Writes each DNS lookup, fetch and hijack event with its arguments as one log line; open, so
 * subclasses can override chosen callbacks.
 */
package com.galbelix.commonbase.dns.listener

import com.galbelix.commonbase.dns.model.DomainModel
import com.xiaomi.bn.utils.logger.Logger

open class DnsLookupLogger : DnsLookupListener {
    override fun onLookupDns(domain: String, result: Boolean) {
        Logger.log("onLookupDns, domain: $domain; result: $result")
    }

    override fun onFetchDns(fetchName: String, domain: String, result: Boolean) {
        Logger.log("onFetchDns, fetchName: $fetchName; domain: $domain; result: $result")
    }

    override fun onHijack(domain: String, domainModel: DomainModel) {
        // The data class toString prints host and ips.
        Logger.log("onHijack, domain: $domain; model: $domainModel")
    }
}
