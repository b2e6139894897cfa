/*
 * Runs each module's generated register() once, guarded by a static flag under the class lock, so
 * repeated or concurrent init() calls never register anything twice.
 */
package com.sankuai.waimai.router.generated;

/**
 * Registers every generated route table and service binding with the router's ServiceLoader
 * (which also runs this on its first lookup).
 */
public class ServiceLoaderInit {
    /**
     * Only read and written inside synchronized init(), so the class lock makes it visible across
     * threads without volatile.
     */
    private static boolean done;

    public static synchronized void init() {
        if (done) {
            return;
        }
        // Set before the register calls. A register() that throws still leaves init() marked done,
        // so later calls do not retry. A nested init() from a register() on the same thread
        // returns early, because the lock is reentrant.
        done = true;
        com.sankuai.waimai.router.generated.init.AccountRoutesInit.register();
        com.sankuai.waimai.router.generated.init.AccountServiceInit.register();
        com.sankuai.waimai.router.generated.init.FeedRoutesInit.register();
        com.sankuai.waimai.router.generated.init.FeedServiceInit.register();
        com.sankuai.waimai.router.generated.init.HomeInit.register();
        com.sankuai.waimai.router.generated.init.HomeRoutesInit.register();
        com.sankuai.waimai.router.generated.init.LauncherRoutesInit.register();
        com.sankuai.waimai.router.generated.init.LauncherServiceInit.register();
        com.sankuai.waimai.router.generated.init.PlayerConfigInit.register();
        com.sankuai.waimai.router.generated.init.PublishControllerInit.register();
        com.sankuai.waimai.router.generated.init.PublishRoutesInit.register();
        com.sankuai.waimai.router.generated.init.PushServiceInit.register();
        com.sankuai.waimai.router.generated.init.SettingRoutesInit.register();
        com.sankuai.waimai.router.generated.init.SettingServiceInit.register();
        com.sankuai.waimai.router.generated.init.UserRoutesInit.register();
        com.sankuai.waimai.router.generated.init.UserServiceInit.register();
        com.sankuai.waimai.router.generated.init.WebViewRoutesInit.register();
    }
}
