/*
 * Callbacks a BottomTabLayout click sends, telling a new selection from a repeated one.
 */
package com.velberix.island.home.bottomlayout;

public interface OnTabSelectListener {
    void onTabReselect(int i);

    void onTabSelect(int i);
}
