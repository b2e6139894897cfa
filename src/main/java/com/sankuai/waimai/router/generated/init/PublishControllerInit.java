/*
 * Binds the PublishController interface to PublishServiceImpl in the ServiceLoader under the key
 * publish_controller. The true flag means one instance is shared by every lookup.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.publish.PublishServiceImpl;
import com.velberix.island.publish.export.PublishController;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PublishControllerInit {

    public static void register() {
        AppMethodBeat.i(23940);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                PublishController.class,
                "publish_controller",
                PublishServiceImpl.class,
                true
        );
        AppMethodBeat.o(23940);
    }

}
