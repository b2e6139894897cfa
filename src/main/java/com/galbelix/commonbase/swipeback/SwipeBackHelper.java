/*
 * The constructor takes the decor view's first child and puts it into a SliderPanel, which is
 * inserted back at index 0 in its place. The panel's events are forwarded to the given listener,
 * which is called without a null check. On close, the callback set through setCallback hears of it
 * before the listener. enable and disable only toggle the panel's slide flag.
 */
package com.galbelix.commonbase.swipeback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipe-back for one activity: moves the activity's content (or the callback's swipe view) into a
 * SliderPanel; a completed swipe tells the callback and the listener.
 */
public class SwipeBackHelper {
    private final SliderPanel panel;
    private SwipeBackCallback callback;

    SwipeBackHelper(Activity activity, SliderConfig config, final SliderPanel.SliderListener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // A view can have only one parent, so it must leave the decor before SliderPanel adds it.
        decor.removeViewAt(0);
        panel = new SliderPanel(activity, content, config, new SliderPanel.SliderListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                listener.onEdgeTouch(edgeFlag);
            }

            @Override
            public void onSlide(float slideOffset) {
                listener.onSlide(slideOffset);
            }

            @Override
            public void onSlideClosed() {
                // Read when the slide closes, so a callback set at any time before then is used,
                // and none is needed.
                if (callback != null) {
                    callback.onSwipeFinished();
                }
                listener.onSlideClosed();
            }
        });
        decor.addView(panel, 0);
    }

    public void setCallback(SwipeBackCallback callback) {
        this.callback = callback;
    }

    public void enable() {
        panel.setSlideEnabled(true);
    }

    public void disable() {
        panel.setSlideEnabled(false);
    }

    /**
     * Asks for a new layout pass of the panel and its content.
     */
    public void onEnterAnimationComplete() {
        panel.requestLayout();
    }
}
