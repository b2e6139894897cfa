package com.xiaomi.bn.utils.logger;

/**
 * A log destination (for example a file logger).
 */
public interface LogPrinter {
    void init(String logPath);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String msg, Throwable tr);

    void error(String tag, String msg, Throwable tr);
}
