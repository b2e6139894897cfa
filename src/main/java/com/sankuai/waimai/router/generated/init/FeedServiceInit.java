/*
 * Registers two feed implementations in the router's ServiceLoader as singletons: the feed service
 * under the key /feed, and an application init listener.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.feed.export.FeedService;
import com.velberix.island.feed.impl.FeedAppInitializer;
import com.velberix.island.feed.impl.FeedServiceImpl;
import com.galbelix.commonbase.router.ApplicationInitListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class FeedServiceInit {

    public static void register() {
        AppMethodBeat.i(23949);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                FeedService.class,
                "/feed",
                FeedServiceImpl.class,
                true
        );

        // The key is only a lookup name and need not match the class put. Here it reads like a
        // class path, yet FeedAppInitializer is what it resolves to.
        com.sankuai.waimai.router.service.ServiceLoader.put(
                ApplicationInitListener.class,
                "com.velberix.island.feed.service.FeedInitService",
                FeedAppInitializer.class,
                true
        );
        AppMethodBeat.o(23949);
    }

}
