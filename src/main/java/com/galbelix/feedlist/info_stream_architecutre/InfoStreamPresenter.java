/*
 * Loads pages of a feed list through a PageLoader on the io scheduler, converts their raw models
 * into ViewObjects through the converter registry, and merges them into the view's current items
 * with a ListMerger. Page loads (loadPage/fetchPage) merge at the head and report through
 * renderPage, renderError and onLoadComplete. Load-more requests (refreshFromRemote) merge at the
 * tail through renderRemote. Both paths share loadState: they set it when they start, reset it to
 * 0 in doFinally, and are guarded by isLoading. Both streams also stop early once reset emits on
 * refreshSubject.
 */
package com.galbelix.feedlist.info_stream_architecutre;

import androidx.core.util.Pair;

import com.galbelix.commonbase.error.ApiException;
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler;
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter;
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder;
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry;
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage;
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader;
import com.galbelix.feedlist.info_stream_architecutre.b.ListMerger;
import com.xiaomi.bn.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class InfoStreamPresenter implements InfoStreamContract.InfoStreamPresenterApi {
    // 0：空闲，1：加载页面，2：从remote加载
    protected int loadState = 0;
    /**
     * Null is checked only in the constructor, onResume and the show/hide helpers; every other
     * method dereferences the view directly, so it must be non-null before they run.
     */
    protected InfoStreamContract.InfoStreamView view;
    private PageLoader repository;
    /**
     * Decides how a new list combines with the current items: mergeHead for page loads, mergeTail
     * for load-more. allowsHeadMerge also drives the footer and scroll-to-top.
     */
    protected ListMerger pageStrategy;
    /**
     * Passed to takeUntil in both load streams. reset emits on it and then completes it, and it is
     * never recreated here.
     */
    protected PublishSubject<String> refreshSubject = PublishSubject.create();
    protected ObjectActionRouter viewCreatorRegistry = new ObjectActionRouter();
    protected ItemConverterRegistry itemConverterRegistry = new ItemConverterRegistry();
    /**
     * The cache-age checks use this value. A cache 840000 ms old counts as fresh (at most 900000),
     * while one 900001 ms old triggers a remote load.
     */
    private long cacheExpireMillis = 15 * 60 * 1000; // 15分钟，超过了15分钟没打开过页面就会强制从remote刷新数据
    /**
     * Cleared when a load-more starts and set by renderRemote. If the stream completes while it is
     * still false, no page arrived, and the footer shows state 3.
     */
    private boolean remoteLoaded = false;
    private InfoStreamContract.LoadType loadType = InfoStreamContract.LoadType.TYPE_DEFAULT;
    /**
     * A copy-on-write list, because it is iterated both from the io thread (inside map) and from
     * the main thread, while add and remove may run concurrently.
     */
    private List<InfoStreamContract.InfoStreamListener> listeners = new CopyOnWriteArrayList<>();
    private static final String logTag = InfoStreamPresenter.class.getSimpleName();

    /**
     * The view may be null here; the presenter registers itself with it only when it is present.
     */
    public InfoStreamPresenter(InfoStreamContract.InfoStreamView view, PageLoader repository, ListMerger pageStrategy) {
        this.view = view;
        this.repository = repository;
        this.pageStrategy = pageStrategy;
        if (view != null)
            view.setPresenter(this);
    }

    @Override
    public void onResume() {
        // Checks cache expiry first, so a stale list starts a remote reload before the view
        // resumes.
        refreshIfExpired();
        if (view != null)
            view.onResume();
    }

    @Override
    public void loadData(boolean isRefresh) {
        loadDataWithType(isRefresh, InfoStreamContract.LoadType.TYPE_DEFAULT);
    }

    @Override
    public void init(boolean preload) {
        view.initListeners();
        if (preload) {
            view.preload();
        }
    }

    @Override
    public void start() {
        // Not a refresh, so a cache within the expiry window is served locally without a network
        // request.
        loadData(false);
    }

    @Override
    public void destroy() {
        reset();
    }

    @Override
    public void enablePullToRefresh() {
        view.bindRefresh();
    }

    @Override
    public void disablePullToRefresh() {
        view.disableRefresh();
    }

    @Override
    public void enableLoadMore() {
        view.initLoadMore();
    }

    @Override
    public void disableLoadMore() {
        view.onResume();
    }

    @Override
    public void loadData(InfoStreamContract.LoadType loadType) {
        // Always passes isRefresh as true, but that flag only matters for TYPE_DEFAULT; any other
        // type is loaded as given.
        loadDataWithType(true, loadType);
    }

    @Override
    public boolean refresh(boolean showLoading) {
        // tryLoad(true) always chooses TYPE_REMOTE. When a load is already running it returns
        // false, and the loading state is left untouched.
        boolean started = tryLoad(true);
        if (started && showLoading) {
            view.updateLoadingState(0);
        }
        return started;
    }

    @Override
    public void loadMore() {
        refreshFromRemote();
    }

    @Override
    public boolean isRefreshing() {
        // True only for page loads (state 1); a load-more in progress (state 2) does not count.
        return loadState == 1;
    }

    /**
     * The view is switched to its loading state before the load type is chosen, even if loadPage
     * later returns early because it is busy. For TYPE_DEFAULT: a non-refresh call with a cache
     * age of 600000 ms loads TYPE_LOCAL, an age of 1000000 ms loads TYPE_BOTH, and a refresh
     * always loads TYPE_BOTH.
     */
    public void loadDataWithType(boolean isRefresh, InfoStreamContract.LoadType loadType) {
        view.resetLoadingIndicator();
        view.updateLoadingState(0);
        this.resetPageStrategy(pageStrategy);


        long timeStamp = System.currentTimeMillis();

        if (loadType == InfoStreamContract.LoadType.TYPE_DEFAULT) {
            if (!isRefresh && timeStamp - repository.getCacheTime() <= cacheExpireMillis) {
                loadPage(InfoStreamContract.LoadType.TYPE_LOCAL);
            } else {
                loadPage(InfoStreamContract.LoadType.TYPE_BOTH);
            }
        } else {
            loadPage(loadType);
        }
    }

    @Override
    public void reset() {
        // Items are cleared first; the emission then makes every takeUntil-bound stream stop
        // before any more results reach the view.
        view.clearItems();
        refreshSubject.onNext("");
        refreshSubject.onComplete();
    }

    // To view object
    public List<ViewObject> convertItems(List items) {
        List<ViewObject> viewObjects = new ArrayList<>();
        List<ViewObject> currentViewObjects = view.getItems();
        if (items == null) {
            return viewObjects;
        }
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof ViewObject) {
                viewObjects.add((ViewObject) item);
                continue;
            }
            ViewObject viewObject = itemConverterRegistry.convert(item, view.getContext(), viewCreatorRegistry);
            if (viewObject != null) {
                if (currentViewObjects.contains(viewObject)) {
                    iterator.remove();
                    Logger.debug("duplicate view object, item = " + item.toString());
                } else {
                    viewObjects.add(viewObject);
                }
            } else {
                Logger.debug("Create view object failed, item = " + item.toString());
            }
        }
        return viewObjects;
    }
    /**
     * Same conversion as convertItems, but it never compares against the view's items and never
     * changes the input list. Items that fail to convert are skipped without logging.
     */
    public List<ViewObject> convertItemsKeepDuplicates(List items) {
        List<ViewObject> viewObjects = new ArrayList<>();
        if (items == null) {
            return viewObjects;
        }
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof ViewObject) {
                viewObjects.add((ViewObject) item);
                continue;
            }
            ViewObject viewObject = itemConverterRegistry.convert(item, view.getContext(), viewCreatorRegistry);
            if (viewObject != null) {
                viewObjects.add(viewObject);


            }
        }
        return viewObjects;
    }

    @Override
    public void loadPage(InfoStreamContract.LoadType loadType) {
        // While busy, the call is ignored if the view itself is loading more. Otherwise the view's
        // load-more is cancelled and this page load goes ahead.
        if (isLoading()) {
            // 已经在加载更多了，不需要继续加载
            if (view.isLoading()) {
                return;
            } else {
                view.cancelLoadMore();
            }

        }
        loadState = 1;

        // Local-only loads leave the footer as it is.
        if (loadType != InfoStreamContract.LoadType.TYPE_LOCAL) {
            view.setFooterEnable(pageStrategy.allowsHeadMerge());
        }
        fetchPage(loadType);
    }

    private void fetchPage(final InfoStreamContract.LoadType loadType) {
        // The 10000 ms timeout turns a stalled request into a TimeoutException, which reaches
        // renderError. The map step runs on the io thread, so listeners get onPageTransformed
        // there with false as the remote flag.
        repository.loadPage(view.isLoading(), loadType)
                .subscribeOn(Schedulers.io())
                .timeout(10000, TimeUnit.MILLISECONDS, Observable.error(new TimeoutException()))
                .map((Function<Pair<Integer, FeedPage>, Pair>) integerFeedPagePair -> {
                    List modelList = integerFeedPagePair.second.getItems();
                    List items = convertItemsKeepDuplicates(modelList);
                    if (listeners != null && !listeners.isEmpty()) {
                        for (InfoStreamContract.InfoStreamListener listener : listeners) {
                            listener.onPageTransformed(integerFeedPagePair, false, loadType);
                        }
                    }
                    // Reshapes each page into (action, (title, viewObjects)), the form that
                    // renderPage reads.
                    return new Pair<>(integerFeedPagePair.first, new Pair<>(integerFeedPagePair.second.getTitle(), items));
                })
                .filter(pair -> {
                    return pair != null;
                })
                .doFinally(() -> {
                    loadState = 0;
                })
                .takeUntil(refreshSubject)
                .observeOn(AndroidSchedulers.mainThread(), loadType == InfoStreamContract.LoadType.TYPE_BOTH)
                .subscribe(feedPage -> {
                            onPageLoaded(loadType, (Pair<Integer, Pair<String, List<ViewObject>>>) feedPage);
                        }, this::renderError,
                        this::onLoadComplete);
    }

    private void onPageLoaded(InfoStreamContract.LoadType loadType, Pair<Integer, Pair<String, List<ViewObject>>> page) {
        renderPage(page, loadType);
    }

    @Override
    public void refreshFromRemote() {
        // Any running load, page or load-more, makes this a no-op.
        if (isLoading()) return;

        loadState = 2;
        remoteLoaded = false;
        view.setFooterState(0);
        repository.loadPage(view.isLoading()).
                subscribeOn(Schedulers.io()).
                timeout(10000, TimeUnit.MILLISECONDS, Observable.error(new TimeoutException())).
                map((Function<Pair<Integer, FeedPage>, Pair>) integerPairPair -> {
                    // Uses the de-duplicating conversion because these items are appended after
                    // what is already shown.
                    List<ViewObject> items = convertItems(integerPairPair.second.getItems());
                    if (listeners != null && !listeners.isEmpty()) {
                        for (InfoStreamContract.InfoStreamListener listener : listeners) {
                            listener.onPageTransformed(integerPairPair, true, InfoStreamContract.LoadType.TYPE_REMOTE);
                        }
                    }
                    return new Pair<Integer, List<ViewObject>>(integerPairPair.first, items);
                }).
                observeOn(AndroidSchedulers.mainThread()).
                doOnError((e) -> {
                    Logger.error(logTag, "doOnError : " + e);
                    // A FULL ApiException shows footer state 3, any non-ApiException shows 1, and
                    // other ApiException types leave the footer as it is. notifyLoadFailed runs in
                    // every case.
                    if (e instanceof ApiException) {
                        if (((ApiException) e).getErrorType() == ApiException.ApiErrorType.FULL) {
                            view.setFooterState(3);
                        }
                    } else {
                        view.setFooterState(1);
                    }
                    view.notifyLoadFailed();
                })
                .takeUntil(refreshSubject)
                .doFinally(
                        () -> loadState = 0)
                .subscribe(
                        (integerListPair) -> {
                            renderRemote(integerListPair);
                        }, Throwable::printStackTrace, () -> {
                            if (!remoteLoaded) {
                                view.setFooterState(3);
                            }
                        });
    }

    @Override
    public boolean tryLoad(boolean isRefresh) {
        if (isLoading()) {
            return false;
        }

        long timeStamp = System.currentTimeMillis();
        // A non-refresh call with a cache age of 300000 ms loads TYPE_LOCAL; an age of 900001 ms
        // loads TYPE_REMOTE.
        if (!isRefresh && timeStamp - repository.getCacheTime() <= cacheExpireMillis) {
            loadPage(InfoStreamContract.LoadType.TYPE_LOCAL);
        } else {
            loadPage(InfoStreamContract.LoadType.TYPE_REMOTE);
        }
        return true;
    }

    public void updatePageStrategy(ListMerger pageStrategy) {
        // A null strategy is ignored, so the current one stays in place.
        if (pageStrategy == null)
            return;
        this.pageStrategy = pageStrategy;
    }

    @Override
    public boolean isLoading() {
        // Covers both page loads (1) and load-more (2).
        return loadState > 0;
    }

    private void refreshIfExpired() {
        if (isLoading()) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        // Uses a strict greater-than, so an age of exactly 900000 ms is still fresh, matching the
        // <= checks elsewhere.
        if (timeStamp - repository.getCacheTime() > cacheExpireMillis) {
            loadPage(InfoStreamContract.LoadType.TYPE_REMOTE);
        }
    }

    private void resetPageStrategy(ListMerger pageStrategy) {
        if (pageStrategy == null)
            return;
        this.pageStrategy = pageStrategy;
    }

    @Override
    public void addListener(InfoStreamContract.InfoStreamListener listener) {
        // Duplicates are detected with equals, so a listener added twice is notified once.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    @Override
    public void removeListener(InfoStreamContract.InfoStreamListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void showLoading() {
        if (view != null) {
            // Loading states used in this class: 0 loading, 1 content, 2 retry, 3 empty.
            view.updateLoadingState(0);
        }
    }

    @Override
    public void showContent() {
        if (view != null) {
            view.updateLoadingState(1);
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            // Sets the same state as showContent.
            view.updateLoadingState(1);
        }
    }

    @Override
    public void showRefreshing() {
        if (view != null) {
            view.setRefreshing(true);
        }
    }

    @Override
    public void showRetry() {
        if (view != null) {
            view.updateLoadingState(2);
        }
    }

    @Override
    public InfoStreamContract.InfoStreamView getView() {
        return view;
    }

    public void renderPage(Pair<Integer, Pair<String, List<ViewObject>>> feedPage, InfoStreamContract.LoadType loadType) {
        List<ViewObject> currentItems = view.getItems();

        // The action code comes from the PageLoader. When it is 2 and the strategy allows tail
        // merging, the page title is applied.
        int action = feedPage.first;
        Pair<String, List<ViewObject>> pagePair = feedPage.second;
        if (action == 2 && pageStrategy.allowsTailMerge()) {
            view.setTitle(pagePair.first);
        }
        List<ViewObject> items = pageStrategy.mergeHead(action, currentItems, pagePair.second);
        // Hands the view a fresh copy rather than the list the strategy returned.
        List<ViewObject> itemsToRender = new ArrayList<>(items);
        view.setItems(itemsToRender, false);
        updateEmptyState();
    }

    public void renderRemote(Pair<Integer, List<ViewObject>> feedPage) {
        remoteLoaded = true;
        // An empty page is treated as the end of the feed, and the footer shows 3.
        if (feedPage.second.size() > 0) {
            List currentItems = view.getItems();
            // Emptiness is read before merging, so the view scrolls to position 0 only when the
            // first items arrive.
            boolean isAdapterEmpty = currentItems.size() == 0;
            List<ViewObject> items = new ArrayList<>();
            items.addAll(pageStrategy.mergeTail(feedPage.first, currentItems, feedPage.second));
            view.setFooterState(5);
            view.setItems(items, true);
            if (isAdapterEmpty) {
                view.showPage(0);
            }
        } else {
            view.setFooterState(3);
        }
    }

    public void renderError(Throwable throwable) {
        Logger.debug(logTag, throwable);
        InfoStreamContract.InfoStreamView infoStreamView = this.view;
        infoStreamView.setFooterEnable(false);
        infoStreamView.setFooterState(1);
        infoStreamView.updateLoadingState(2);

        // 为空或者已经到底都认作是到底
        boolean isEmpty = throwable instanceof ApiException && ((ApiException) throwable).getErrorType() == ApiException.ApiErrorType.EMPTY;
        boolean isFull = throwable instanceof ApiException && ((ApiException) throwable).getErrorType() == ApiException.ApiErrorType.FULL;

        int state = 2;
        if (isEmpty || isFull) {
            state = 3;
        }

        if (listeners != null && !listeners.isEmpty()) {
            for (InfoStreamContract.InfoStreamListener listener : listeners) {
                listener.onError(state);
            }
        }
    }


    /**
     * Runs on the main thread once the page stream completes, after every emitted page, and then
     * notifies listeners.
     */
    public void onLoadComplete() {
        Logger.debug(logTag, "[onLoadComplete]:");
        InfoStreamContract.InfoStreamView infoStreamView = this.view;
        infoStreamView.setFooterEnable(false);
        infoStreamView.setFooterState(2);
        updateEmptyState();
        // The null check lets completion run even when no strategy is set; the view scrolls to the
        // top only when head merging is allowed.
        if (pageStrategy != null && pageStrategy.allowsHeadMerge()) {
            infoStreamView.showPage(0);
        }

        if (listeners != null && !listeners.isEmpty()) {
            for (InfoStreamContract.InfoStreamListener listener : listeners) {
                listener.onLoadComplete();
            }
        }

    }

    public void updateEmptyState() {
        List data = view.getItems();
        // An empty list during a load keeps the loading indicator. Otherwise the state is 3 when
        // the list is empty and 1 when it has items.
        if (data.size() == 0 && isLoading()) {
            return;
        }
        view.updateLoadingState(data.size() == 0 ? 3 : 1);
    }

    public <T> void registerViewCreator(int viewType, Class<T> tClass, ActionHandler<T> creator) {
        // Registers how items of this class are handled for the given view type; convertItems
        // passes this registry on every conversion.
        viewCreatorRegistry.register(viewType, tClass, creator);
    }

    public <T, K> void registerItemConverter(Class<T> modelClass, ItemBinder<T, K> converter, K payload, ItemListener<T> listener) {
        // Registers how models of this class are turned into ViewObjects, together with the
        // payload and listener passed in.
        itemConverterRegistry.register(modelClass, converter, payload, listener);
    }

    public <T> void registerItemBinder(Class<T> tClass, ItemListener<T> creator) {
        itemConverterRegistry.register(tClass, creator);
    }

    @Override
    public ObjectActionRouter getViewCreatorRegistry() {
        // Exposes the same registry used during conversion, so registrations made through it
        // affect later loads.
        return viewCreatorRegistry;
    }

}
