/*
 * Registers PushInitializer as a singleton ApplicationInitListener in the ServiceLoader, under a
 * key that names a push init service; the key is only a lookup name.
 */
package com.sankuai.waimai.router.generated.init;

import com.galbelix.commonbase.router.ApplicationInitListener;
import com.galbelix.push.PushInitializer;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PushServiceInit {

    public static void register() {
        AppMethodBeat.i(23947);

        com.sankuai.waimai.router.service.ServiceLoader.put(
                ApplicationInitListener.class,
                "com.galbelix.push.PushInitService",
                PushInitializer.class,
                true
        );
        AppMethodBeat.o(23947);
    }

}
