package com.galbelix.feedlist.common_recycler_layout;

/**
 * Asked for the next page when the list reaches its end (CommonRecyclerViewEx).
 */
public interface LoadMoreListener {
    /**
     * @param itemCount    data rows in the list
     * @param lastPosition last completely visible position
     */
    void loadMore(int itemCount, int lastPosition);
}
