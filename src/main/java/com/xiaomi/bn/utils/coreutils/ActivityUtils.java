package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;

/**
 * Steps around finishing an activity.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Hides the soft keyboard, so it does not stay up over the next page. */
    public static void beforeFinish(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
