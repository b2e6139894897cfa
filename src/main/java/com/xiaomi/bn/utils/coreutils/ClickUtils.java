package com.xiaomi.bn.utils.coreutils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap is "fast" when it comes within the interval (500 ms by default) of
 * the last accepted tap anywhere in the app; only accepted taps restart the interval.
 */
public final class ClickUtils {
    private static final long DEFAULT_INTERVAL = 500L;
    private static final long NONE = Long.MIN_VALUE;
    private static long lastClickTime = NONE;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != NONE && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick(long interval) {
        return isFastClick(interval);
    }
}
