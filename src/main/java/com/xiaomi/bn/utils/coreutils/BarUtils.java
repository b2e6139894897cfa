package com.xiaomi.bn.utils.coreutils;

/**
 * Status bar height; see {@link StatusBarUtils}.
 */
public final class BarUtils {
    private BarUtils() {
    }

    public static int getStatusBarHeight() {
        return StatusBarUtils.getStatusBarHeight();
    }
}
