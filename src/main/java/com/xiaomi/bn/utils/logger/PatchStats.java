package com.xiaomi.bn.utils.logger;

/**
 * Holds the default log configuration.
 */
public final class PatchStats {
    public static PatchCallbacks sLogConfig = new PatchCallbacks.Builder().build();

    private PatchStats() {
    }
}
