package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Account screens are named by class-name strings, so the compiler does not check a renamed
 * activity.
 */
public class AccountRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23921);

        registry.a("", "", "/bind_phone", "com.galbelix.account.activity.BindPhoneActivity", false);

        registry.a("", "", "/verify_code", "com.galbelix.account.activity.VerifyCodeActivity", false);

        registry.a("", "", "/login", "com.galbelix.account.activity.LoginActivity", false);

        registry.a("", "", "/login_phone", "com.galbelix.account.activity.PhoneLoginOrBindActivity", false);

        // Only the interest screen passes true here.
        registry.a("", "", "/interest", "com.galbelix.account.interest.InterestActivity", true);
        AppMethodBeat.o(23921);
    }
}
