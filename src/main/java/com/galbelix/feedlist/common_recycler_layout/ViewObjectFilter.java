/*
 * Filter for rows, called with each row as a ViewObject typed by RecyclerView.ViewHolder.
 */
package com.galbelix.feedlist.common_recycler_layout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * Picks rows for CommonRecyclerViewAdapter.filterViewObjects.
 */
public interface ViewObjectFilter {
    boolean filter(ViewObject<RecyclerView.ViewHolder> viewObject);
}
