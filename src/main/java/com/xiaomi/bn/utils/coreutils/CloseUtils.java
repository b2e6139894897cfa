package com.xiaomi.bn.utils.coreutils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, sockets and channels, ignoring nulls and close errors.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
