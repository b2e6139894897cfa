package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Two of the four feed entries add a handler as a sixth argument, built fresh on each call to a.
 */
public class FeedRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23929);

        registry.a("", "", "/island_detail", "com.velberix.island.feed.activity.IslandDetailActivity", false);

        registry.a("", "", "/video_list", "com.velberix.island.feed.activity.VideoListActivity", true,
                new com.velberix.island.feed.route.MyVideoRouteHandler());

        // History list passes true but no handler.
        registry.a("", "", "/history_list", "com.velberix.island.feed.activity.HistoryListActivity", true);

        registry.a("", "", "/video_detail", "com.velberix.island.feed.detail.VideoFeedDetailActivity", true,
                new com.velberix.island.feed.route.VideoDetailRouteHandler());
        AppMethodBeat.o(23929);
    }
}
