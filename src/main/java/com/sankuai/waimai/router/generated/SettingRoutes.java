package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Every settings entry passes two empty strings and false.
 */
public class SettingRoutes implements d {
    @Override
    public void a(j registry) {
        // The opening id must equal the closing id 23925.
        AppMethodBeat.i(23925);

        registry.a("", "", "/user_introduce_edit", "com.velberix.island.setting.activity.UserIntroduceEditActivity", false);

        registry.a("", "", "/about", "com.velberix.island.setting.activity.AboutActivity", false);

        registry.a("", "", "/user_info_edit", "com.velberix.island.setting.activity.UserInfoEditActivity", false);

        registry.a("", "", "/setting", "com.velberix.island.setting.activity.SettingActivity", false);
        AppMethodBeat.o(23925);
    }
}
