/*
 * Holds a position and a float offset, both set only in the constructor and read back through
 * getters.
 */
package com.galbelix.feedlist.view;

public class PageOffset {
    private int position;
    private float offset;

    public PageOffset(int position, float offset) {
        this.position = position;
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }
}
