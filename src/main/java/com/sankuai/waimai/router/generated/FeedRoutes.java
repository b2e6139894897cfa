/*
 * Registers four feed pages on the URI router. Two of them pass an extra object after the exported
 * flag, which register receives as an interceptor for that path only.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class FeedRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23929);

        registry.register("", "", "/island_detail", "com.velberix.island.feed.activity.IslandDetailActivity", false);

        // The activity is named by a string, but the handler object is built here with new, so
        // each init call creates a fresh one.
        registry.register("", "", "/video_list", "com.velberix.island.feed.activity.VideoListActivity", true,
                new com.velberix.island.feed.route.MyVideoRouteHandler());

        registry.register("", "", "/history_list", "com.velberix.island.feed.activity.HistoryListActivity", true);

        registry.register("", "", "/video_detail", "com.velberix.island.feed.detail.VideoFeedDetailActivity", true,
                new com.velberix.island.feed.route.VideoDetailRouteHandler());
        AppMethodBeat.o(23929);
    }
}
