package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.view.View;

/**
 * Soft keyboard helpers under this name; see {@link KeyboardUtils}.
 */
public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public static void showSoftInput(View view) {
        KeyboardUtils.showSoftInput(view);
    }
}
