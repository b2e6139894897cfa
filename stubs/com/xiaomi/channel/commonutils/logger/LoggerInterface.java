/*
 * Stand-in for the MiPush SDK's logger interface (com.xiaomi.channel.commonutils.logger), part of
 * a vendor jar that can't be had. What the app hands to com.xiaomi.mipush.sdk.Logger.setLogger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
