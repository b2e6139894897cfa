/*
 * Binds the AvatarApi interface to AvatarUploader in the ServiceLoader under the key setting, as a
 * singleton shared by every caller that looks it up.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.setting.export.service.AvatarApi;
import com.velberix.island.setting.impl.AvatarUploader;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SettingServiceInit {

    public static void register() {
        AppMethodBeat.i(23951);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                AvatarApi.class,
                "setting",
                AvatarUploader.class,
                true
        );
        AppMethodBeat.o(23951);
    }

}
