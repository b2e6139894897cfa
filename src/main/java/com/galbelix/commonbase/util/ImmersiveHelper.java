package com.galbelix.commonbase.util;

import android.view.View;

/**
 * Full-screen pages: hides the status and navigation bars behind the given view until the user
 * swipes them back.
 */
public class ImmersiveHelper {
    public static void setImmersiveMode(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
