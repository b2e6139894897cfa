/*
 * Registers five account pages with the URI router, each register call mapping a path to an
 * activity class name with empty scheme and host, between Matrix trace enter and exit marks.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class AccountRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23921);

        registry.register("", "", "/bind_phone", "com.galbelix.account.activity.BindPhoneActivity", false);

        registry.register("", "", "/verify_code", "com.galbelix.account.activity.VerifyCodeActivity", false);

        registry.register("", "", "/login", "com.galbelix.account.activity.LoginActivity", false);

        registry.register("", "", "/login_phone", "com.galbelix.account.activity.PhoneLoginOrBindActivity", false);

        // Only /interest passes true as the exported flag; the four other account paths pass
        // false.
        registry.register("", "", "/interest", "com.galbelix.account.interest.InterestActivity", true);
        // The exit mark reuses the enter id so Matrix pairs the two; keep them equal.
        AppMethodBeat.o(23921);
    }
}
