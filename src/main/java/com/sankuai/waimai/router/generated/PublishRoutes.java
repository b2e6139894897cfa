package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PublishRoutes implements d {
    @Override
    public void a(j registry) {
        // Id 23923 is repeated in the o call below; keep the pair matched.
        AppMethodBeat.i(23923);

        registry.a("", "", "/publish_activity", "com.velberix.island.publish.PublishActivity", false);

        registry.a("", "", "/media_select_activity", "com.velberix.island.publish.media_select.MediaSelectActivity", false);

        // Targets MediaSelectActivity2, not the class used by "/media_select_activity".
        registry.a("", "", "/video_select_activity", "com.velberix.island.publish.media_select.MediaSelectActivity2", false);
        AppMethodBeat.o(23923);
    }
}
