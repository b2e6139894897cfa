package com.galbelix.feedlist.common_recycler_layout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by the list's layout manager after each completed layout pass.
 */
public interface LayoutCompletedListener {
    void onLayoutCompleted(RecyclerView.State state);
}
