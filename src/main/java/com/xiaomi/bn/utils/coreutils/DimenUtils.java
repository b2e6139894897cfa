package com.xiaomi.bn.utils.coreutils;

/**
 * Size conversion; see {@link ScreenUtils}.
 */
public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }
}
