package com.xiaomi.bn.utils.coreutils;

/**
 * Size conversion; see {@link ScreenUtils}. {@link #dp} gives the unrounded float value.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static float dp(float dp) {
        return dp * ScreenUtils.density();
    }
}
