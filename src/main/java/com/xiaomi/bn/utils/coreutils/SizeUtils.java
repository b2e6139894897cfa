/*
 * Forwards dp and sp conversions to ScreenUtils, which rounds each result to the nearest whole
 * pixel.
 */
package com.xiaomi.bn.utils.coreutils;

/**
 * Size conversion; see {@link ScreenUtils}.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static int sp2px(float sp) {
        return ScreenUtils.sp2px(sp);
    }
}
