/*
 * Registers four settings pages with the URI router, each with empty scheme and host and the
 * exported flag false.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SettingRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23925);

        // Class names are plain strings, so the compiler does not check them; a renamed or moved
        // activity must be updated here by hand.
        registry.register("", "", "/user_introduce_edit", "com.velberix.island.setting.activity.UserIntroduceEditActivity", false);

        registry.register("", "", "/about", "com.velberix.island.setting.activity.AboutActivity", false);

        registry.register("", "", "/user_info_edit", "com.velberix.island.setting.activity.UserInfoEditActivity", false);

        registry.register("", "", "/setting", "com.velberix.island.setting.activity.SettingActivity", false);
        AppMethodBeat.o(23925);
    }
}
