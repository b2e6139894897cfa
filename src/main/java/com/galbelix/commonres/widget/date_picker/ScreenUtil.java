package com.galbelix.commonres.widget.date_picker;

import android.content.Context;

/**
 * Screen measures for the pickers.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
