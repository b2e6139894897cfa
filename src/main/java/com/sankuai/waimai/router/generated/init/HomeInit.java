/*
 * Registers three home module implementations in the router's ServiceLoader, each as a singleton,
 * against three different interfaces: a root activity provider, a config listener and the channel
 * service.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.home.ChannelListRepository;
import com.velberix.island.home.HomeConfigUpdater;
import com.velberix.island.home.HomeRootActivityProvider;
import com.velberix.island.home.export.ChannelService;
import com.galbelix.commonbase.router.ConfigListener;
import com.galbelix.commonbase.router.RootActivityProvider;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class HomeInit {

    public static void register() {
        AppMethodBeat.i(23945);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                RootActivityProvider.class,
                "service_root_activity",
                HomeRootActivityProvider.class,
                true
        );

        // Keys are scoped per interface, so this config listener and the player module's one both
        // live under ConfigListener, because their keys differ.
        com.sankuai.waimai.router.service.ServiceLoader.put(
                ConfigListener.class,
                "com.velberix.island.home.HomeConfigUpdateService",
                HomeConfigUpdater.class,
                true
        );

        com.sankuai.waimai.router.service.ServiceLoader.put(
                ChannelService.class,
                "/home",
                ChannelListRepository.class,
                true
        );
        AppMethodBeat.o(23945);
    }

}
