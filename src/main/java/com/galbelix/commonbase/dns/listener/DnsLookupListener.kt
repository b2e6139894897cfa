/*
 * Callbacks reporting DNS lookup, fetch and hijack outcomes for a domain, with success flags.
 */
package com.galbelix.commonbase.dns.listener

import com.galbelix.commonbase.dns.model.DomainModel

interface DnsLookupListener {
    fun onLookupDns(domain: String, result: Boolean)

    fun onFetchDns(fetchName: String, domain: String, result: Boolean)

    fun onHijack(domain: String, domainModel: DomainModel)
}
