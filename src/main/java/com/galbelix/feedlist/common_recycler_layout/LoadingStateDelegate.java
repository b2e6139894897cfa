/*
 * Keeps four alternative views, each optionally backed by a ViewStub, and makes exactly one
 * visible at a time. The slots are indexed 0 content, 1 loading, 2 error and 3 empty. A stub is
 * inflated only the first time its index is shown, and the resulting view replaces it in the slot.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.view.View;
import android.view.ViewStub;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadingStateDelegate {
    private View[] views;
    private int currentIndex;
    private ViewStub[] viewStubs;

    public LoadingStateDelegate(View loadingView, ViewStub loadingStub
            , View dataContentView, ViewStub dataContentStub
            , View netErrorView, ViewStub netErrorStub
            , View emptyView, ViewStub emptyStub) {
        views = new View[4];
        viewStubs = new ViewStub[4];
        views[0] = dataContentView;
        views[1] = loadingView;
        views[2] = netErrorView;
        views[3] = emptyView;
        viewStubs[0] = dataContentStub;
        viewStubs[1] = loadingStub;
        viewStubs[2] = netErrorStub;
        viewStubs[3] = emptyStub;
    }

    /**
     * 展示指定的布局
     *
     * @param index {@link LoadingState}
     * @return 展示的View
     */
    public View showView(int index) {
        // Out-of-range indexes return null and leave the visibility and currentIndex unchanged.
        if (index < 0 || index >= views.length) {
            return null;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        // A stub that has a parent has not been inflated yet; after inflation it is detached, so
        // each stub is inflated at most once.
        if (views[index] == null && viewStubs[index] != null && viewStubs[index].getParent() != null) {
            views[index] = viewStubs[index].inflate();
        }
        if (views[index] != null) {
            views[index].setVisibility(View.VISIBLE);
        }
        this.currentIndex = index;
        return views[index];
    }

    public void setView(int index, View view) {
        this.views[index] = view;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Inflates the content slot if needed, then hides it; the other slots are left untouched.
     */
    public void hideDefaultView() {
        if (views[0] == null && viewStubs[0] != null && viewStubs[0].getParent() != null) {
            views[0] = viewStubs[0].inflate();
        }
        if (views[0] != null) {
            views[0].setVisibility(View.GONE);
        }
    }

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface LoadingState {
    }
}
