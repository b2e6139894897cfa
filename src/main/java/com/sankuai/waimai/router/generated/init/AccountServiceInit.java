/*
 * Binds AccountService to AccountServiceImpl in the router's ServiceLoader under the key Account.
 * The final true asks for one shared instance rather than a new one per lookup.
 */
package com.sankuai.waimai.router.generated.init;

import com.galbelix.account.export.services.AccountService;
import com.galbelix.account.login.AccountServiceImpl;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class AccountServiceInit {

    public static void register() {
        AppMethodBeat.i(23953);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                AccountService.class,
                "Account",
                AccountServiceImpl.class,
                true
        );
        AppMethodBeat.o(23953);
    }

}
