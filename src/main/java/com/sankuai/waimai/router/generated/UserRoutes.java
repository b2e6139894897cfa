package com.sankuai.waimai.router.generated;

import com.galbelix.commonbase.router.PushCheckBackInterceptor;
import com.sankuai.waimai.router.b.d;
import com.sankuai.waimai.router.b.j;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Three user entries take a sixth argument. Two are user-module handlers, and one is the shared
 * PushCheckBackInterceptor.
 */
public class UserRoutes implements d {
    @Override
    public void a(j registry) {
        AppMethodBeat.i(23931);

        registry.a("", "", "/user", "com.velberix.island.user.activity.UserActivity", false);

        registry.a("", "", "/fans_list", "com.velberix.island.user.activity.UserFansActivity", true,
                new com.velberix.island.user.router.UserInfoRouteHandler());

        registry.a("", "", "/avatar", "com.velberix.island.user.activity.UserAvatarActivity", false);

        // The only extra argument that comes from the common base package rather than the user
        // module.
        registry.a("", "", "/message_list", "com.velberix.island.user.activity.MessageListActivity", true, new PushCheckBackInterceptor());

        registry.a("", "", "/follow_list", "com.velberix.island.user.activity.UserFollowListActivity", true,
                new com.velberix.island.user.router.UserPageRouteHandler());
        AppMethodBeat.o(23931);
    }
}
