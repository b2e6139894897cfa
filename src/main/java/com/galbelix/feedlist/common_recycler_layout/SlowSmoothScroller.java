/*
 * Smooth scroller that moves at a slower fixed rate and always lands the target view's start at
 * the box start plus extraDistance.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SlowSmoothScroller extends LinearSmoothScroller {
    private int extraDistance;

    public SlowSmoothScroller(Context context, int extraDistance) {
        super(context);
        this.extraDistance = extraDistance;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Scrolls at 75 ms per inch: at 300 dpi that is 0.25 ms per pixel, so 1000 px takes about
        // 250 ms.
        return 75.0f / displayMetrics.densityDpi;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Ignores viewEnd, boxEnd and snapPreference. Example: boxStart 0, viewStart 500 and
        // extraDistance 20 give -480, leaving the view's start 20 px past the box start.
        return boxStart - viewStart + this.extraDistance;
    }
}
