/*
 * Shows a paged list whose data comes from an externally supplied PageDataSource, and switches the
 * layout between loading, content, error and empty states. refresh requests type 2 and replaces
 * the adapter contents, while loadMore requests type 1 and adds to them. Both run the request and
 * the raw-to-ViewObject conversion on the io scheduler, then handle the result on the main thread.
 * Each is guarded by its own in-flight flag, which doFinally clears. initDataSource must supply
 * the scope and source before either can fetch anything. The footer view tracks load-more status:
 * loading, idle, error or full.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.util.Pair;

import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler;
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter;
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry;
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载列表页面的布局，包含一个显示列表的RecyclerView，一个更多加载状态绑定的FooterView，同时包含初始化的Loading、Error、Empty界面
 */
public class LoadingRecyclerLayout extends CommonRecyclerLayout {
    private FooterRecyclerViewAdapter adapter;
    private PageDataSource dataSource;
    private CommonRecyclerViewEx recyclerView2;
    /**
     * Posts the delayed loading-state switch for the first refresh, so that refresh can cancel it.
     */
    private LoadingStateHandler loadingHandler;
    private LoadMoreFooterView footerView;
    private ScopeProvider scopeProvider;
    /**
     * Drops overlapping refresh calls; it is set before the request and cleared in
     * onRefreshFinally.
     */
    private boolean isRefreshing = false;
    /**
     * Drops overlapping load-more calls, including repeated triggers from both the scroll listener
     * and the footer.
     */
    private boolean isLoadingMore = false;
    private LoadingEventListener eventListener;

    /**
     * 首次刷新时延迟展示Loading界面的时间，为0时不展示
     */
    private int firstShowDelayTime;
    /**
     * 刷新数据完成后，在RecyclerView底部展示到底了，没有更多数据的展示数据
     */
    private String fullText;
    /**
     * 刷新数据为空时，是否展示数据为空的UI
     */
    private boolean showEmptyUi = true;
    /**
     * 在设置数据的时候，是否为第一次展示数据
     */
    private boolean isFirstShow = true;
    /**
     * When true, a page flagged 0 counts as having more data only if hasHiddenItems() reports
     * items beyond the visible area.
     */
    private boolean useFullOfItemOnShowFooter = true;

    /**
     * Both registries are created in initView and passed into every item conversion, so
     * registrations apply to all later refreshes and pages.
     */
    private ObjectActionRouter actionDelegateProvider;
    private ItemConverterRegistry viewObjectProvider;

    /**
     * Static, and holding the layout only weakly, so queued messages do not keep a detached layout
     * alive.
     */
    public static class LoadingStateHandler extends Handler {
        private WeakReference<CommonRecyclerLayout> layoutRef;

        LoadingStateHandler(CommonRecyclerLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (layoutRef == null) return;
            CommonRecyclerLayout layout = layoutRef.get();
            if (layout == null) return;
            // 消息码对应要切换到的加载状态
            switch (msg.what) {
                case 372:
                    layout.setLoadingState(0);
                    break;
                case 373:
                    layout.setLoadingState(1);
                    break;
                case 374:
                    layout.setLoadingState(2);
                    break;
            }
        }
    }

    public LoadingRecyclerLayout(Context context) {
        super(context);

        initView();
    }

    public LoadingRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LoadingRecyclerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Runs from every constructor, after the superclass has built the recycler view, footer and
     * adapter that are cached below.
     */
    public void initView() {
        // 初始化为内容状态
        setLoadingState(1);

        actionDelegateProvider = new ObjectActionRouter();
        viewObjectProvider = new ItemConverterRegistry();

        recyclerView2 = getCommonRecyclerView();
        footerView = getFooterView();
        adapter = getAdapter();
        setErrorViewClickListener(v -> onErrorViewClick(v));
        loadingHandler = new LoadingStateHandler(this);
        setOnLoadMoreListener((position, count) -> onLoadMore(position, count));
        // Retry and the footer's own load-more trigger both take the same guarded loadMore path.
        footerView.setFooterListener(new LoadMoreFooterView.FooterListener() {
            @Override
            public boolean onRetry() {
                loadMore();
                return true;
            }

            @Override
            public boolean onLoadMore() {
                loadMore();
                return true;
            }
        });
    }

    private void onErrorViewClick(View v) {
        reloadData();
    }

    private void onLoadMore(int position, int count) {
        loadMore();
    }

    /**
     * 刷新列表，拉取第一页数据
     *
     * @param showLoading 刷新成功后是否重置列表并更新底部状态
     * @param scrollToTop 是否滚动列表到顶部
     */
    public void refresh(boolean showLoading, boolean scrollToTop) {
        // Without a source there is nothing to fetch, so the error state is shown straight away.
        if (dataSource == null) {
            setLoadingState(2);
            return;
        }
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        footerView.setStatus(LoadMoreFooterView.FooterState.gone);
        // Only the first refresh with a non-zero delay posts the loading switch. If the data
        // arrives before the delay, onRefreshFinally removes the message and the loading state
        // never appears.
        if (isFirstShow && firstShowDelayTime != 0) {
            // 延迟展示Loading界面
            loadingHandler.sendEmptyMessageDelayed(372, firstShowDelayTime);
        }
        isFirstShow = false;
        // Stops any fling before the list contents are replaced.
        stopScrolling();
        // AutoDispose ties the subscription to the scope from initDataSource, so initDataSource
        // has to be called before refresh.
        dataSource.loadPage(2)
                .subscribeOn(Schedulers.io())
                .map((Function<Pair<Integer, List>, Pair>) pair -> convertRefreshData(pair))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onRefreshFinally())
                .as(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(pair -> handleRefreshResult(showLoading, scrollToTop, pair),
                        e1 -> onRefreshError(e1));
    }

    private Pair convertRefreshData(Pair pair) throws Exception {
        return new Pair(pair.first, convertToViewObjects((List) pair.second));
    }

    /**
     * 不管是成功还是失败，回归原态
     */
    private void onRefreshFinally() throws Exception {
        // Runs on success, on error and on disposal, so a failed refresh never blocks later ones.
        isRefreshing = false;
        loadingHandler.removeMessages(372);
    }

    /**
     * An empty page clears the adapter and shows the empty state. Otherwise the adapter list is
     * replaced, and the footer and scroll position are updated as the flags request.
     */
    private void handleRefreshResult(boolean showLoading, boolean scrollToTop, Pair pair) throws Exception {
        List objectList = (List) pair.second;
        if (objectList == null || objectList.size() == 0) {
            adapter.setViewObjects(new ArrayList<>());
            showEmpty();
        } else {
            appendItems(objectList);
            if (showLoading) {
                resetAfterRefresh();
                // Posted as a separate main-thread task rather than run inline, so the no-more
                // check happens after this callback returns.
                AndroidSchedulers.mainThread().scheduleDirect(() -> checkFooterState(pair));
            }
            if (scrollToTop) {
                recyclerView2.scrollToPosition(0);
            }
        }
    }

    private void checkFooterState(Pair pair) {
        if (!hasMoreData(pair)) {
            showNoMoreData();
        }
    }

    private void onRefreshError(Throwable e1) throws Exception {
        e1.printStackTrace();
        showError();
    }

    /**
     * Decides whether more pages exist from the flag in pair.first. For example, 1 gives true; 0
     * gives true only if useFullOfItemOnShowFooter is off or hasHiddenItems() is true; any other
     * value, such as 5, gives false.
     */
    private boolean shouldShowFooter(int type) {
        switch (type) {
            case 0: {
                return !useFullOfItemOnShowFooter || hasHiddenItems();
            }
            case 1: {
                return true;
            }
        }
        return false;
    }

    private boolean hasMoreData(Pair<Integer, List> pair) {
        // A null flag is treated as 0.
        return shouldShowFooter(pair.first != null ? pair.first : 0);
    }

    public void reloadData() {
        refresh(true, false);
    }

    /**
     * The in-flight check comes first, so a call made while a page is loading does nothing, even
     * without a source.
     */
    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        if (dataSource == null) {
            showErrorFooter();
            return;
        }
        isLoadingMore = true;
        // The footer shows loading before the request starts, and is reset by the result or error
        // handler.
        footerView.setStatus(LoadMoreFooterView.FooterState.loading);
        dataSource.loadPage(1)
                .subscribeOn(Schedulers.io())
                .map((Function<Pair<Integer, List>, Pair>) pair -> convertLoadMoreData(pair))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onLoadMoreFinally())
                .as(AutoDispose.autoDisposable(scopeProvider))
                .subscribe((Consumer<Pair>) pair -> handleLoadMoreResult(pair),
                        (Consumer<Throwable>) e1 -> onLoadMoreError(e1));
    }

    private Pair convertLoadMoreData(Pair pair) throws Exception {
        return new Pair(pair.first, convertToViewObjects((List) pair.second));
    }

    private void onLoadMoreFinally() throws Exception {
        isLoadingMore = false;
    }

    /**
     * An empty page means the end of the list. A non-empty page is added, and the footer goes to
     * full or idle depending on hasMoreData.
     */
    private void handleLoadMoreResult(Pair pair) throws Exception {
        List objectList = (List) pair.second;
        if (objectList == null || objectList.size() == 0) {
            showNoMoreData();
        } else {
            setItems(objectList);
            if (!hasMoreData(pair)) {
                showNoMoreData();
            } else {
                footerView.setStatus(LoadMoreFooterView.FooterState.idle);
            }
        }
    }

    private void onLoadMoreError(Throwable e1) throws Exception {
        e1.printStackTrace();
        showErrorFooter();
    }

    /**
     * @brief 添加数据
     */
    public void setItems(List<ViewObject> objectList) {
        adapter.addViewObjects(objectList);
        if (eventListener != null) {
            eventListener.onDataChanged();
        }
    }

    /**
     * actionDelegateProvider is set in initView, so the null check only matters if this runs
     * before that.
     */
    public <M> void registerAction(final int actionId, final Class<M> clazz, final ActionHandler<M> actionHandler) {
        if (actionDelegateProvider != null) {
            actionDelegateProvider.register(actionId, clazz, actionHandler);
        }
    }

    public <T> void registerViewObject(final Class<T> clazz, final ItemListener<T> itemListener) {
        viewObjectProvider.register(clazz, itemListener);
    }

    /**
     * @brief 设置没有更多数据时的提示文字
     * @param text 提示文字
     */
    public void setFullText(String text) {
        this.fullText = text;
    }

    private void resetAfterRefresh() {
        showFooter();
        footerView.setStatus(LoadMoreFooterView.FooterState.idle);
    }

    /**
     * An empty or null fullText falls back to the built-in message.
     */
    private void showNoMoreData() {
        hideFooter();
        footerView.setFullText(TextUtils.isEmpty(fullText) ? "没有更多数据了" : fullText);
        footerView.setStatus(LoadMoreFooterView.FooterState.full);
    }

    /**
     * Replaces the whole adapter list with the refreshed page and switches to the content state.
     */
    private void appendItems(List<ViewObject> objectList) {
        adapter.setViewObjects(objectList);
        updateItemState(0, false);
        setLoadingState(1);
        if (eventListener != null) {
            eventListener.onDataChanged();
        }
    }

    /**
     * Converts each raw object through the converter registry, keeping the input order. Objects
     * with no converter result (null) are dropped, and a null or empty input gives an empty list.
     */
    private List<ViewObject> convertToViewObjects(List objectList) {
        List<ViewObject> viewObjectList = new ArrayList<>();
        if (objectList != null && objectList.size() > 0) {
            for (Object object : objectList) {
                ViewObject viewObject = viewObjectProvider.convert(object, getContext(), actionDelegateProvider);
                if (viewObject != null) {
                    viewObjectList.add(viewObject);
                }
            }
        }
        return viewObjectList;
    }

    private void showErrorFooter() {
        footerView.setStatus(LoadMoreFooterView.FooterState.error);
    }

    /**
     * Hides the footer. If showEmptyUi is false, the content state is shown instead of the empty
     * state; the onEmpty callback fires either way.
     */
    public void showEmpty() {
        footerView.setStatus(LoadMoreFooterView.FooterState.gone);
        if (showEmptyUi) {
            setLoadingState(3);
        } else {
            setLoadingState(1);
        }
        if (eventListener != null) {
            eventListener.onEmpty();
        }
    }

    private void showError() {
        setLoadingState(2);
        if (eventListener != null) {
            eventListener.onError();
        }
    }

    public void initDataSource(ScopeProvider scopeProvider, PageDataSource dataSource) {
        this.scopeProvider = scopeProvider;
        this.dataSource = dataSource;
    }

    public void setShowDefaultEmptyUI(boolean showEmptyUi) {
        this.showEmptyUi = showEmptyUi;
    }

    public void setFirstShowLoadingUIDelayTime(int firstShowDelayTime) {
        this.firstShowDelayTime = firstShowDelayTime;
    }

    public void setEventListener(LoadingEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public ObjectActionRouter getActionDelegateProvider() {
        return actionDelegateProvider;
    }

    public ItemConverterRegistry getViewObjectProvider() {
        return viewObjectProvider;
    }

    public void setUseFullOfItemOnShowFooter(boolean useFullOfItemOnShowFooter) {
        this.useFullOfItemOnShowFooter = useFullOfItemOnShowFooter;
    }

    /**
     * Supplies each page as a pair: a more-data flag read by shouldShowFooter, and the raw objects
     * to convert.
     */
    public interface PageDataSource {
        /**
         * 外部设置拉取数据的具体逻辑
         *
         * @param type 拉取数据类型，2 为刷新，1 为加载更多
         */
        Observable<Pair<Integer, List>> loadPage(int type);
    }

    /**
     * 加载事件回调
     */
    public static class LoadingEventListener {
        public void onEmpty() {
        }

        public void onDataChanged() {
        }

        public void onError() {
        }
    }
}
