/*
 * Mutable per-tab settings: layout, title, colors, text sizes, margins and bounds. BottomTabLayout
 * itself reads only the layout id and the title; the other values are there for tab views to read
 * through bindTab and the style and selection callbacks.
 */
package com.velberix.island.home.bottomlayout;

public class TabEntity {
    // layout resource inflated for this tab's view
    int iconId;
    /**
     * Set through its setter; nothing shown here reads it back.
     */
    int selectedIconId;
    float selectedTextSize;
    float textSize;
    int unselectedColor;
    /**
     * Starts false; BottomTabLayout does not change this flag itself.
     */
    boolean selected = false;
    int msgLeftMargin;
    /**
     * Optional rectangle for the tab; stays null until setTabBounds is called.
     */
    BottomTabLayout.TabBounds tabBounds;
    String title;
    int selectedColor;
    int badgeColor;
    int leftMargin;
    int rightMargin;
    int topMargin;
    int bottomMargin;
    int msgTopMargin;


    public void setIconId(int i) {
        this.iconId = i;
    }

    public void setSelectedIconId(int i) {
        this.selectedIconId = i;
    }

    public void setUnselectedColor(int i) {
        this.unselectedColor = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setSelectedColor(int i) {
        this.selectedColor = i;
    }

    public void setBadgeColor(int i) {
        this.badgeColor = i;
    }

    public void setTextSize(float f) {
        this.textSize = f;
    }

    public void setSelectedTextSize(float f) {
        this.selectedTextSize = f;
    }

    public void setLeftMargin(int i) {
        this.leftMargin = i;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public void setRightMargin(int i) {
        this.rightMargin = i;
    }

    public void setTopMargin(int i) {
        this.topMargin = i;
    }

    public void setBottomMargin(int i) {
        this.bottomMargin = i;
    }

    public void setMsgLeftMargin(int i) {
        this.msgLeftMargin = i;
    }

    public void setMsgTopMargin(int i) {
        this.msgTopMargin = i;
    }

    public void setTabBounds(BottomTabLayout.TabBounds tabBounds2) {
        this.tabBounds = tabBounds2;
    }

    /**
     * BottomTabLayout inflates this value as a layout resource, so it must name a layout, not a
     * drawable.
     */
    public int getIconId() {
        return this.iconId;
    }

    /**
     * Read by BottomTabLayout.getTabTitle; it may be null if setTitle was never called.
     */
    public String getTitle() {
        return this.title;
    }
}
