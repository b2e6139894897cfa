package com.galbelix.commonbase.dns.cache

import com.galbelix.commonbase.dns.model.DomainModel
import java.util.concurrent.ConcurrentHashMap

/**
 * The latest HTTP-DNS answer per host. Entries are replaced by newer answers and dropped when a
 * lookup reports that the host has none.
 */
object DnsCache {
    private val models = ConcurrentHashMap<String, DomainModel>()

    fun get(host: String): DomainModel? = models[host]

    /** A null model leaves the cache as it is. */
    fun put(model: DomainModel?) {
        if (model != null) models[model.host] = model
    }

    fun remove(host: String) {
        models.remove(host)
    }

    fun cacheDomain(model: DomainModel) = put(model)

    fun removeDomain(host: String) = remove(host)
}
