/*
 * Forwards status bar light mode and colour with alpha to StatusBarUtils and adds no behaviour of
 * its own.
 */
package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;

/**
 * Status bar helpers under this name; see {@link StatusBarUtils}.
 */
public final class BarUtil {
    private BarUtil() {
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        StatusBarUtils.setLightMode(activity, light);
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        StatusBarUtils.setStatusBarColor(activity, color, alpha);
    }
}
