/*
 * Sets up the DNS manager with a lookup logger, registers one feed API domain, starts an async
 * lookup for it and keeps listening for later lookups. A single consumer handles both the first
 * result and every later result, so each successful result either stores the resolved model in
 * DnsCache or evicts the domain. Initialization must come before addDomain and the resolve and
 * listener calls, which all go through the same DnsManager singleton.
 */
package com.velberix.island.feed.share;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.commonbase.dns.DnsManager;
import com.galbelix.commonbase.dns.cache.DnsCache;
import com.galbelix.commonbase.dns.listener.DnsLookupLogger;
import com.galbelix.commonbase.dns.model.DomainModel;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;

import io.reactivex.functions.Consumer;

import kotlin.Pair;

public class FeedDnsPrefetcher {
    public static ChangeQuickRedirect quickRedirect;

    public static void prefetchDomains() {
        AppMethodBeat.i(13770);
        // When the hot-patch proxy reports the call as handled, the method returns at once and
        // none of the DNS setup below runs.
        if (PatchProxy.proxy(new Object[0], null, quickRedirect, true, 1697, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(13770);
            return;
        }
        DnsManager.INSTANCE.initialize(AppContext.getContext(), new DnsLookupLogger(), null);
        // Declared final because the anonymous consumer captures it to evict the same domain name.
        final String prefetchDomain = "api.feed.example";
        DnsManager.INSTANCE.addDomain(prefetchDomain);
        Consumer consumer = new Consumer() {
            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void accept(Object obj) throws Exception {
                AppMethodBeat.i(13772);
                handleResult((Pair) obj);
                AppMethodBeat.o(13772);
            }

            public void handleResult(Pair<Boolean, DomainModel> pair) throws Exception {
                AppMethodBeat.i(13771);
                if (PatchProxy.proxy(new Object[]{pair}, this, quickRedirect, false, 1698, new Class[]{Pair.class},
                        Void.TYPE).isSupported) {
                    AppMethodBeat.o(13771);
                    return;
                }
                // Only a successful lookup touches the cache; a failed one leaves any earlier
                // cached entry in place.
                if (pair.getFirst().booleanValue()) {
                    DomainModel domainModel = pair.getSecond();
                    // A success that carries no model or an empty IP list counts as unusable, so
                    // the stale entry is removed rather than kept.
                    if (domainModel != null && domainModel.getIps().size() > 0) {
                        DnsCache.INSTANCE.cacheDomain(domainModel);
                    } else {
                        DnsCache.INSTANCE.removeDomain(prefetchDomain);
                    }
                }
                AppMethodBeat.o(13771);
            }
        };
        // The same consumer serves the one-off async resolution and the listener registered next,
        // so both paths apply identical cache rules.
        DnsManager.INSTANCE.resolveDomainAsync(prefetchDomain, false, consumer);
        DnsManager.INSTANCE.addDomainListener(prefetchDomain, consumer);
        AppMethodBeat.o(13770);
    }
}
