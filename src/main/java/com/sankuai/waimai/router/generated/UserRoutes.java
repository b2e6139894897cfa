/*
 * Registers five user pages with the URI router. Three of them take an extra object after the
 * exported flag, which register receives as an interceptor for that path.
 */
package com.sankuai.waimai.router.generated;

import com.galbelix.commonbase.router.PushCheckBackInterceptor;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class UserRoutes implements IUriAnnotationInit {
    @Override
    public void init(UriAnnotationHandler registry) {
        AppMethodBeat.i(23931);

        registry.register("", "", "/user", "com.velberix.island.user.activity.UserActivity", false);

        registry.register("", "", "/fans_list", "com.velberix.island.user.activity.UserFansActivity", true,
                new com.velberix.island.user.router.UserInfoRouteHandler());

        registry.register("", "", "/avatar", "com.velberix.island.user.activity.UserAvatarActivity", false);

        // The message list route uses the imported PushCheckBackInterceptor. The fans and follow
        // routes instead pass handler objects built inline from the user module's router package.
        registry.register("", "", "/message_list", "com.velberix.island.user.activity.MessageListActivity", true, new PushCheckBackInterceptor());

        registry.register("", "", "/follow_list", "com.velberix.island.user.activity.UserFollowListActivity", true,
                new com.velberix.island.user.router.UserPageRouteHandler());
        AppMethodBeat.o(23931);
    }
}
