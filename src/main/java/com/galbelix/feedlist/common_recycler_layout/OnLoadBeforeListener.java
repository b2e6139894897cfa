package com.galbelix.feedlist.common_recycler_layout;

/**
 * Asked for the page before the first one when the list's first row is fully visible.
 */
public interface OnLoadBeforeListener {
    void onLoadBefore();
}
