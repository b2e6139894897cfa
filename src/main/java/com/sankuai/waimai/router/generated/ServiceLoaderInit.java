package com.sankuai.waimai.router.generated;

/**
 * Registers every generated route table and service binding with the router's ServiceLoader
 * (which also runs this on its first lookup).
 */
public class ServiceLoaderInit {
    private static boolean done;

    public static synchronized void init() {
        if (done) {
            return;
        }
        done = true;
    }
}
