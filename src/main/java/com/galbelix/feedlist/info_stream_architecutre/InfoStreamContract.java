package com.galbelix.feedlist.info_stream_architecutre;

import android.content.Context;

import androidx.core.util.Pair;

import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage;

import java.util.List;

/**
 * The info-stream MVP: InfoStreamPresenter loads pages and turns them into rows, the view
 * (InfoStreamViewImpl over a CommonRecyclerLayout) shows them, InfoStreamFragmentBase joins the
 * two.
 */
public interface InfoStreamContract {

    enum LoadType {
        /** The local cache while it is fresh, else local and remote. */
        TYPE_DEFAULT,
        TYPE_LOCAL,
        TYPE_REMOTE,
        TYPE_BOTH,
        TYPE_INSERT
    }

    interface InfoStreamListener {
        /**
         * Each loaded page, on the loading thread, before it is shown.
         */
        default void onPageTransformed(Pair<Integer, FeedPage> page, boolean isLoadMore, LoadType loadType) {
        }

        /**
         * @param state 2 for an error, 3 for no (more) data
         */
        default void onError(int state) {
        }

        default void onLoadComplete() {
        }
    }

    /**
     * Loading states (updateLoadingState): 0 loading, 1 content, 2 error, 3 empty. Footer states
     * (setFooterState): 0 loading, 1 error, 2 idle, 3 no more data, 5 invisible.
     */
    interface InfoStreamView {
        void setPresenter(InfoStreamPresenterApi presenter);

        Context getContext();

        /** Turns pull-to-refresh on; a pull reloads from remote. */
        void bindRefresh();

        /** Turns pull-to-refresh off. */
        void disableRefresh();

        /** Turns load-more at the list's end on. */
        void initLoadMore();

        /** Turns load-more off and shows the no-more-data footer. */
        void onResume();

        void finishRefreshing();

        void initListeners();

        void preload();

        void setRefreshing(boolean refreshing);

        /** True while a pull refresh is running. */
        boolean isLoading();

        void showToast(String toast);

        void dismissToast();

        void notifyLoadFailed();

        void setFooterState(int state);

        void setFooterEnable(boolean enable);

        void updateLoadingState(int state);

        /** Hides the loading mask. */
        void resetLoadingIndicator();

        /** Lets the list ask for the next page again. */
        void cancelLoadMore();

        void showPage(int index);

        void scrollToTop();

        boolean canScrollDown();

        boolean isUserVisible();

        List<ViewObject> getItems();

        void setItems(List<ViewObject> items, boolean notify);

        void setItem(int index, ViewObject item);

        void addItem(ViewObject item);

        void insertItem(int index, ViewObject item);

        void clearItems();

        void refreshAdapter();

        /** The list shows no title: pages carry none (FeedPage's title is always empty). */
        default void setTitle(String title) {
        }
    }

    interface InfoStreamPresenterApi {
        /** Sets up the view's listeners; preload starts loading the next page early. */
        void init(boolean preload);

        /** The first load. */
        void start();

        void destroy();

        void onResume();

        void enablePullToRefresh();

        void disablePullToRefresh();

        void enableLoadMore();

        void disableLoadMore();

        void loadData(boolean isRefresh);

        void loadData(LoadType loadType);

        void loadPage(LoadType loadType);

        /** Reloads the first page from remote; false while a load is running. */
        boolean refresh(boolean showLoading);

        /** The same reload; scrollToTop first takes the list back to its top. */
        default boolean refresh(boolean showLoading, boolean scrollToTop) {
            if (scrollToTop) {
                getView().scrollToTop();
            }
            return refresh(showLoading);
        }

        boolean tryLoad(boolean isRefresh);

        void loadMore();

        void refreshFromRemote();

        void reset();

        boolean isLoading();

        boolean isRefreshing();

        void addListener(InfoStreamListener listener);

        void removeListener(InfoStreamListener listener);

        void showLoading();

        void showContent();

        void hideLoading();

        void showRefreshing();

        void showRetry();

        InfoStreamView getView();

        ObjectActionRouter getViewCreatorRegistry();
    }
}
