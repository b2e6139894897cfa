/*
 * Resolves host names to IP lists through an HTTP DNS query, but only for domains registered with
 * addDomain, backed by a local cache and an optional trusted source that can override or veto
 * results. resolveDomain asks the trusted source first, then the cache (querying the network when
 * allowed), drops ips marked unreachable, checks the rest against the trusted source, and falls
 * back to that source's cached entry when nothing usable remains. resolveDomainAsync queries on a
 * coroutine, can probe and sort ips by round-trip time, and then updates the cache. Connectivity
 * broadcasts start a background refresh of every registered domain, which notifies per-domain
 * listeners. initialize must run before any lookup because statics is lateinit.
 */
package com.galbelix.commonbase.dns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.galbelix.commonbase.dns.cache.DnsCache
import com.galbelix.commonbase.dns.http.HttpDnsClient
import com.galbelix.commonbase.dns.rtt.IpRttProber
import com.galbelix.commonbase.dns.listener.DnsLookupListener
import com.galbelix.commonbase.dns.model.DomainModel
import com.galbelix.commonbase.dns.model.IpModel
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.functions.Consumer
import java.lang.ref.SoftReference
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object DnsManager {

    /**
     * Only names in this list go through HTTP DNS; copy-on-write lets the refresh loop iterate
     * while names are being added.
     */
    private val domains = CopyOnWriteArrayList<String>()
    private lateinit var statics: DnsLookupListener
    /**
     * Listeners are held by SoftReference, so the garbage collector may clear them; cleared
     * entries stay in the list and are skipped when notifying.
     */
    private val domainChangedListeners = CopyOnWriteArrayList<Pair<String, SoftReference<Consumer<Pair<Boolean, DomainModel?>>>>>()
    private val networkReceiver = NetworkChangeReceiver()
    var resolver: TrustedDnsSource? = null
        private set
    private var appContext: Context? = null
    /**
     * Kept so that a new refresh starts only when the previous one is no longer active.
     */
    private var refreshJob: Deferred<Unit>? = null
    /**
     * Guards against registering the same receiver twice.
     */
    private var registered = false

    fun initialize(context: Context, statics: DnsLookupListener, resolver: TrustedDnsSource?) {
        // Keeps the application context rather than the caller's context, so the registered
        // receiver does not hold on to it.
        appContext = context.applicationContext
        registerNetworkReceiver()
        this.statics = statics
        this.resolver = resolver
    }

    fun registerNetworkReceiver() {
        if (registered) return
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        appContext?.registerReceiver(networkReceiver, filter)
        registered = true
    }

    /**
     * Returns null when no model was found, but a non-null and possibly empty list when every ip
     * string fails to parse, because those failures are skipped.
     */
    fun resolveAddresses(domain: String, allowFetch: Boolean = false): List<InetAddress>? {
        val domainModel = resolveDomain(domain, allowFetch)
        val ips = domainModel?.ips
        if (ips != null) {
            val result = ArrayList<InetAddress>()
            for (ip in ips) {
                try {
                    result.add(InetAddress.getByName(ip.ip))
                } catch (e: Exception) {
                }
            }
            Logger.debug("DnsManager", "use http dns, domain: $domain")
            return result
        }
        return null
    }

    fun resolveDomain(domain: String, allowFetch: Boolean): DomainModel? {
        // The trusted source wins over everything else, including the proxy check and domain
        // registration.
        val trustedDomainModel = resolver?.getTrustedDomain(domain)
        if (trustedDomainModel != null) {
            Logger.debug("DnsManager", "get trust domainModel: $trustedDomainModel")
            return trustedDomainModel!!
        }
        // With a proxy configured, registered domains get no HTTP DNS result here.
        if (!domains.contains(domain) || isProxyConfigured()) return null
        var domainModel: DomainModel? = DnsCache.get(domain)
        if (domainModel == null && allowFetch) {
            // Blocks the calling thread; the query's success flag is ignored and the fetched model
            // is cached as it is.
            domainModel = HttpDnsClient.query(domain).second
            DnsCache.put(domainModel)
        }
        val ips = domainModel?.ips
        // Removes entries with rtt 9999 from the model's own list in place, under the list's lock.
        if (ips != null) synchronized(ips) { removeUnreachableIps(ips) }
        // An empty list after pruning falls back to the trusted source's cached model, which may
        // be null.
        if (domainModel == null || ips == null || ips.isEmpty()) {
            domainModel = resolver?.getCachedDomain(domain)
        } else {
            if (resolver != null) {
                // stays true when no ip is left to check
                var isValidSchema = true
                // Stops at the first ip the resolver accepts, so the model is rejected only when
                // every ip fails; for example, with [a invalid, b valid] the flag ends true.
                for (ip in ips) {
                    isValidSchema = resolver!!.isValidIp(domain, ip.ip)
                    if (isValidSchema) {
                        Logger.debug("DnsManager", "check valid ip is true, domain: $domainModel")
                        break
                    }
                }
                if (!isValidSchema) {
                    Logger.error("DnsManager", "!! Happen dns hijack: $domainModel")
                    // The hijack is reported with the rejected model before it is replaced.
                    statics.onHijack(domain, domainModel)
                    domainModel = resolver?.getCachedDomain(domain)
                }
            }
        }
        Logger.debug("DnsManager", "domainModel: $domainModel")
        // Counts as a successful lookup only when the model is non-null and has at least one ip.
        statics.onLookupDns(domain, domainModel != null && domainModel.ips != null && !domainModel.ips!!.isEmpty())
        return domainModel
    }

    /**
     * Always queries the network and skips the cache; allowFetch controls only rtt probing here.
     * The listener runs on the coroutine's thread and gets (false, null) when the domain is
     * skipped.
     */
    fun resolveDomainAsync(domain: String, allowFetch: Boolean, listener: Consumer<Pair<Boolean, DomainModel?>>?) {
        GlobalScope.launch {
            if (isProxyConfigured() || !domains.contains(domain)) {
                listener?.accept(Pair(false, null))
                return@launch
            }
            val httpDnsResult = HttpDnsClient.query(domain)
            if (allowFetch && httpDnsResult.second != null) {
                // Probing happens before caching, so the cached list already carries rtt values in
                // sorted order.
                measureAndSortIps(domain, httpDnsResult.second!!.ips!!)
            }
            // The cache changes only when the query reports success: a null model then removes the
            // entry, and a failed query leaves the cache alone.
            if (httpDnsResult.first) {
                if (httpDnsResult.second != null) {
                    DnsCache.put(httpDnsResult.second!!)
                } else {
                    DnsCache.remove(domain)
                }
            }
            listener?.accept(httpDnsResult)
        }
    }

    fun getStatics(): DnsLookupListener {
        return statics
    }

    /**
     * Probes each ip one after another; for example, rtts 120, -1 and 40 become 120, 9999 and 40,
     * and sorting gives 40, 120, 9999.
     */
    private fun measureAndSortIps(domain: String, list: ArrayList<IpModel>) {
        for (ipModel in list) {
            var rtt = IpRttProber.measureRtt(ipModel.ip, domain)
            // 9999 marks an unreachable ip
            rtt = if (rtt > -1) rtt else 9999
            ipModel.rtt = rtt
        }
        if (list.size > 1) {
            list.sortWith(IpRttComparator())
        }
    }

    /**
     * Mutates and returns the same list.
     */
    private fun removeUnreachableIps(ipArray: ArrayList<IpModel>): ArrayList<IpModel> {
        val iterator = ipArray.iterator()
        while (iterator.hasNext()) {
            if (9999 == iterator.next().rtt) {
                iterator.remove()
            }
        }
        return ipArray
    }

    fun addDomain(domain: String) {
        domains.add(domain)
    }

    fun containsDomain(domain: String): Boolean {
        return domains.contains(domain)
    }

    /**
     * Deduplicates by domain and listener identity; a listener whose reference was cleared cannot
     * match, so adding it again appends a new entry.
     */
    fun addDomainListener(domain: String, listener: Consumer<Pair<Boolean, DomainModel?>>) {
        val it = domainChangedListeners.iterator()
        while (it.hasNext()) {
            val pair = it.next()
            if (pair.first == domain && listener === pair.second.get()) {
                return
            }
        }
        domainChangedListeners += (Pair(domain, SoftReference(listener)))
    }

    private fun startRefreshJob() {
        // Does nothing when no domains are registered or the previous refresh is still active.
        if (domains.size > 0 && ((refreshJob == null) || (!refreshJob!!.isActive))) {
            refreshJob = GlobalScope.async {
                for (domain in domains) {
                    val newDomainResult = HttpDnsClient.query(domain)
                    val newDomainModel = newDomainResult.second
                    val currentDomainModel = DnsCache.get(domain)
                    Logger.debug("DnsManager", "newModel: $newDomainModel preModel: $currentDomainModel")
                    // An unchanged model skips both the cache write and the listener calls; a null
                    // new model always goes on.
                    if (newDomainModel != null && newDomainModel.same(currentDomainModel)) {
                        continue
                    }
                    if (newDomainResult.first) {
                        if (newDomainModel == null) {
                            DnsCache.remove(domain)
                        } else {
                            DnsCache.put(newDomainModel)
                        }
                    }
                    // Listeners are called even when the query failed and the cache was left
                    // unchanged.
                    val it = domainChangedListeners.iterator()
                    while (it.hasNext()) {
                        val pair = it.next()
                        if (pair.first == domain) {
                            val listener = pair.second.get()
                            listener?.accept(newDomainResult)
                        }
                    }
                }
            }
        }
    }

    private fun isProxyConfigured(): Boolean {
        val proxyHost = System.getProperty("http.proxyHost")
        val proxyPort = System.getProperty("http.proxyPort")
        // A missing port reads as -1, so a proxy counts only when both properties are set.
        val proxyPortInt = Integer.parseInt(proxyPort ?: "-1")
        return proxyHost != null && proxyPortInt != -1
    }

    internal class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive without a network, such as on disconnect, start no refresh.
            if (!NetworkUtils.isNetworkAvailable()) return
            startRefreshJob()
        }
    }

    internal class IpRttComparator : Comparator<IpModel> {
        override fun compare(o1: IpModel, o2: IpModel): Int {
            // Sorts ascending by rtt, so entries marked 9999 end up last.
            return compareValues(o1.rtt, o2.rtt)
        }
    }

    /**
     * getTrustedDomain overrides every lookup, isValidIp vets fetched ips, and getCachedDomain
     * supplies the fallback model.
     */
    interface TrustedDnsSource {
        fun isValidIp(domain: String, ip: String): Boolean

        fun getTrustedDomain(domain: String): DomainModel?

        fun getCachedDomain(domain: String): DomainModel?
    }
}
