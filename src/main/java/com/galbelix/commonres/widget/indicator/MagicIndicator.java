/*
 * Forwards a pager's scroll, selection and state events to the PagerNavigator that is currently
 * set. When none is set the calls do nothing. Setting a new navigator detaches the old one before
 * the new one is attached.
 */
package com.galbelix.commonres.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Indicator container: passes the pager's page events on to its navigator, when one is set.
 */
public class MagicIndicator extends FrameLayout {

    private PagerNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(PagerNavigator navigator) {
        // Setting the same navigator again would otherwise detach and re-attach it.
        if (this.navigator == navigator) {
            return;
        }
        // Passing null only detaches the current navigator.
        if (this.navigator != null) {
            this.navigator.onDetachFromIndicator();
        }
        this.navigator = navigator;
        if (navigator != null) {
            navigator.onAttachToIndicator();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
