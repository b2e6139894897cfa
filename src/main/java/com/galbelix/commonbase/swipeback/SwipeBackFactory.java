package com.galbelix.commonbase.swipeback;

import android.app.Activity;

/**
 * Attaches swipe-back to an activity, with the default config when none is given.
 */
public class SwipeBackFactory {
    public static SwipeBackHelper attach(Activity activity, SliderConfig config, SliderPanel.SliderListener listener) {
        return new SwipeBackHelper(activity, config != null ? config : new SliderConfig.Builder().getConfig(), listener);
    }
}
