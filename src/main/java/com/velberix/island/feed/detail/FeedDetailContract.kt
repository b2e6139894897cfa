package com.velberix.island.feed.detail

import com.galbelix.commonbase.base.lifecycle.AutoDisposeProvider
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * The detail screen's view contract and the callbacks it sends back.
 */
interface FeedDetailContract {
    interface Listener {
        fun onSourceChanged(source: String)
        fun onVisibilityChanged(isVisible: Boolean)
    }

    interface View : AutoDisposeProvider<Listener> {
        /**
         * scrollToTop tells the view to jump to the first item after it applies this page.
         */
        fun onDataLoaded(viewObjects: List<ViewObject<*>>, hasMore: Boolean, scrollToTop: Boolean)
        fun onLoadFailed(isEmpty: Boolean)
        fun updateLayoutManager()
        fun getActionDelegateProvider(): ObjectActionRouter
        fun getViewObjectProvider(): ItemConverterRegistry
    }
}
