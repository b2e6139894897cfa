package com.galbelix.feedlist.common_recycler_layout;

import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * Told when a row's view is attached to or detached from the window.
 */
public interface ViewObjectListener {
    void onViewObjectAdded(ViewObject viewObject);

    void onViewObjectRemoved(ViewObject viewObject);
}
