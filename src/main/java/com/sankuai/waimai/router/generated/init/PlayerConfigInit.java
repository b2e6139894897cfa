/*
 * Registers the player module's PlayerConfigListener as a singleton ConfigListener in the
 * ServiceLoader. Anything fetching all ConfigListener implementations gets it along with the home
 * module's updater.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.playerview.PlayerConfigListener;
import com.galbelix.commonbase.router.ConfigListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PlayerConfigInit {

    public static void register() {
        AppMethodBeat.i(23943);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                ConfigListener.class,
                "com.velberix.island.playerview.PlayerConfigUpdateService",
                PlayerConfigListener.class,
                true
        );
        AppMethodBeat.o(23943);
    }

}
