/*
 * Contract for a navigator attached to an indicator, receiving pager selection, scroll-state,
 * scroll and offset events.
 */
package com.galbelix.commonres.widget.indicator;

public interface PagerNavigator {

    void onAttachToIndicator();

    void onDetachFromIndicator();

    void onPageSelected(int index);

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageOffset(int position, float positionOffset);
}
