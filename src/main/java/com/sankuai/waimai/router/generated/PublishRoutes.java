/*
 * Registers the publish page and two media selection pages with the URI router, all with the
 * exported flag false.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PublishRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23923);

        registry.register("", "", "/publish_activity", "com.velberix.island.publish.PublishActivity", false);

        registry.register("", "", "/media_select_activity", "com.velberix.island.publish.media_select.MediaSelectActivity", false);

        // /video_select_activity goes to a different activity class from /media_select_activity,
        // though both classes sit in the same media_select package.
        registry.register("", "", "/video_select_activity", "com.velberix.island.publish.media_select.MediaSelectActivity2", false);
        AppMethodBeat.o(23923);
    }
}
