package com.xiaomi.bn.aop;

/**
 * Global switches of the aop helpers: debug mode and logging of tracked events.
 */
public final class AopGlobalConfig {
    private static volatile boolean debugEnabled;
    private static volatile boolean logEnabled;

    private AopGlobalConfig() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
