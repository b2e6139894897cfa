/*
 * Callbacks for a page settling, a page view detaching and the first child attaching.
 */
package com.galbelix.feedlist.view;

public interface PageChangeListener {

    void onPageSettled(int position, boolean last);

    void onPageDetached(boolean next, int index);

    void onFirstChildAttached();

}
