/*
 * Every call goes through print. It replaces a null message with "null" and a null tag with
 * "Logger", appends any throwable's stack trace, and writes the line to logcat. It then forwards
 * the line to the LogPrinter once setPrinter has run; until then, lines reach only logcat. The
 * many public names only choose a level and a default tag. The printer field is volatile, so a
 * printer set on one thread is seen by threads that log.
 */
package com.xiaomi.bn.utils.logger;

import android.util.Log;

/**
 * android.util.Log with a default tag and null-safe messages. log/info go to INFO,
 * d/debug to DEBUG, w/warn to WARN, e/error/logError/logException to ERROR. Each line also goes
 * to the printer set at start (the app's file logger).
 */
public final class Logger {
    private static final String TAG = "Logger";
    private static volatile LogPrinter printer;

    private Logger() {
    }

    /** Sets the printer that gets every line from now on, after its init with the log path. */
    public static void setPrinter(LogPrinter logPrinter, String logPath) {
        // init runs before the field is published, so no line reaches a printer whose path is not
        // set yet. A null logPrinter throws here and leaves the old printer in place.
        logPrinter.init(logPath);
        printer = logPrinter;
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        String text = msg == null ? "null" : msg;
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? TAG : tag, text);
        // Copied to a local so the null check and the call use the same printer, even if
        // setPrinter swaps it meanwhile.
        LogPrinter out = printer;
        if (out == null) {
            return;
        }
        if (priority == Log.ERROR) {
            // ERROR passes the raw tag, message and throwable, so the printer gets the trace
            // separately and may see a null tag or message. The other levels get the already
            // combined text.
            out.error(tag, msg, tr);
        } else if (priority == Log.WARN) {
            out.warn(tag, text);
        } else if (priority == Log.INFO) {
            out.info(tag, text);
        } else {
            out.debug(tag, text);
        }
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, Throwable tr) {
        // The empty message makes the logged text "" + "\n" + trace, so it starts with a newline.
        print(Log.DEBUG, tag, "", tr);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(Throwable tr) {
        print(Log.ERROR, TAG, "", tr);
    }

    public static void log(String msg) {
        i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public static void log(Throwable tr) {
        logException(tr);
    }
}
