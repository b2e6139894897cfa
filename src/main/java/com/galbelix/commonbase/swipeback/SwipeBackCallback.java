package com.galbelix.commonbase.swipeback;

import android.view.View;

/**
 * What a swipe-back page tells its helper: when a swipe has closed it, and which view slides (null
 * for the whole content).
 */
public interface SwipeBackCallback {
    void onSwipeFinished();

    View getSwipeView();
}
