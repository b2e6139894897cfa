/*
 * Binds UserService to UserServiceImpl in the ServiceLoader under the key User. The true flag
 * makes it a singleton, so callers that look it up share one instance.
 */
package com.sankuai.waimai.router.generated.init;

import com.velberix.island.user.export.router.UserService;
import com.velberix.island.user.impl.UserServiceImpl;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class UserServiceInit {

    public static void register() {
        AppMethodBeat.i(23938);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                UserService.class,
                "User",
                UserServiceImpl.class,
                true
        );
        AppMethodBeat.o(23938);
    }

}
