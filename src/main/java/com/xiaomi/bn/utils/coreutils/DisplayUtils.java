/*
 * Forwards dp conversion and screen width to ScreenUtils. dp2px and dpToPx return the same value,
 * and neither adds rounding of its own.
 */
package com.xiaomi.bn.utils.coreutils;

/**
 * Size conversion and screen width; see {@link ScreenUtils}.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }
}
