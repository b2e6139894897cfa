package com.xiaomi.bn.utils.coreutils;

/**
 * Size conversion; see {@link ScreenUtils}.
 */
public final class SizeUtil {
    private SizeUtil() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }
}
