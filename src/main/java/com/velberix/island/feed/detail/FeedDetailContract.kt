/*
 * Defines how a detail presenter and its view talk to each other. The presenter hears about source
 * and visibility changes and loads data, either fresh or as more. The view gets back view objects
 * or a failure, and supplies the action router, converter registry and lifecycle scope.
 */
package com.velberix.island.feed.detail

import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.uber.autodispose.ScopeProvider

interface FeedDetailContract {
    interface Listener {
        fun onSourceChanged(source: String)
        fun onVisibilityChanged(isVisible: Boolean)
    }

    /**
     * The presenter of the intro tab: the source video, and loading its related videos.
     */
    interface DetailPresenter : Listener {
        fun loadData(isLoadMore: Boolean)
    }

    interface View {
        fun onDataLoaded(viewObjects: List<ViewObject<*>>, hasMore: Boolean, scrollToTop: Boolean)
        fun onLoadFailed(isEmpty: Boolean)
        /**
         * Empty by default, so a view overrides it only when its layout manager needs changing.
         */
        fun updateLayoutManager() {}
        val actionDelegateProvider: ObjectActionRouter
        val viewObjectProvider: ItemConverterRegistry
        fun getLifecycleProvider(): ScopeProvider
    }

    interface DetailView : View {
        var presenter: DetailPresenter
    }
}
