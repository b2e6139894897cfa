package com.xiaomi.bn.utils.logger;

/**
 * Holds the default log configuration.
 */
public final class DefaultLogConfig {
    public static LogConfig sLogConfig = new LogConfig.Builder().build();

    private DefaultLogConfig() {
    }
}
