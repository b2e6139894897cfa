/*
 * Renders a throwable's full stack trace into a string. A null throwable gives an empty string.
 */
package com.xiaomi.bn.utils.coreutils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text.
 */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // The StringWriter collects what printStackTrace writes, so there is no stream to close
        // afterwards.
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
