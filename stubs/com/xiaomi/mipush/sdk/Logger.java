/*
 * Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), a vendor jar that can't be had.
 * There is no push service here: registerPush hands back a local reg id made on this device
 * ("local-" + a random UUID, one per process), and setAlias is acknowledged; both answers reach the
 * app's own PushMessageReceiver (declared in its manifest for com.xiaomi.mipush.RECEIVE_MESSAGE)
 * as command results, as the real SDK delivers them. No message ever arrives.
 * The logger the app sets gets this stand-in's own log lines.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
