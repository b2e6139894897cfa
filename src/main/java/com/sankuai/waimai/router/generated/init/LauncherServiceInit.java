/*
 * Registers AppInitializer as a singleton ApplicationInitListener in the ServiceLoader. The feed
 * and push listeners are put under the same interface, each with its own key.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.launcher.AppInitializer;
import com.galbelix.commonbase.router.ApplicationInitListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LauncherServiceInit {

    public static void register() {
        AppMethodBeat.i(23941);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                ApplicationInitListener.class,
                "com.velberix.island.launcher.LauncherApplicationService",
                AppInitializer.class,
                true
        );
        AppMethodBeat.o(23941);
    }

}
