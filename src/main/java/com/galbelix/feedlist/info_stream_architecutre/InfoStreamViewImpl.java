/*
 * Connects a CommonRecyclerLayout and its host InfoStreamFragmentBase to the InfoStreamView
 * contract that a presenter drives. The presenter is assigned through setPresenter and then
 * reached from every user callback: pull-to-refresh, error clicks and empty clicks call
 * presenter.loadData(TYPE_REMOTE), while scroll load-more, footer retry and footer load-more call
 * presenter.loadMore(). The presenter calls back into this view to edit the adapter's items, move
 * the footer and loading states, and show toasts. Most methods open with AppMethodBeat.i, close
 * every exit with AppMethodBeat.o of the same id, and skip their body when PatchProxy.proxy
 * reports isSupported. setPresenter must run before bindRefresh, initLoadMore or initListeners can
 * fire a callback, because presenter is used there without a null check.
 */
package com.galbelix.feedlist.info_stream_architecutre;

import android.content.Context;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.R;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout;
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout;
import com.galbelix.feedlist.materialrefresh.MaterialRefreshListener;
import com.galbelix.feedlist.toptoast.TopToast;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class InfoStreamViewImpl implements InfoStreamContract.InfoStreamView {

    /**
     * Passed to every PatchProxy.proxy call in this class. The anonymous listeners declare their
     * own field of the same name, so their proxy calls use that field and not this one.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null until setPresenter runs. Every callback dereferences it directly.
     */
    private InfoStreamContract.InfoStreamPresenterApi presenter;
    /**
     * Holds the last toast this view showed, so that showToast and dismissToast can cancel it.
     */
    private TopToast topToast;
    private CommonRecyclerLayout layout;
    private InfoStreamFragmentBase fragment;
    /**
     * May be null, as the two-argument constructor passes null here. Each use is guarded by a null
     * check.
     */
    private PageListener listener;

    public InfoStreamViewImpl(InfoStreamFragmentBase fragment, CommonRecyclerLayout layout) {
        this(fragment, layout, null);
    }

    public InfoStreamViewImpl(InfoStreamFragmentBase fragment, CommonRecyclerLayout layout
            , PageListener listener) {
        this.layout = layout;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void bindRefresh() {
        // The id given to AppMethodBeat.i is repeated in AppMethodBeat.o on every return path,
        // including the early proxy return. Any new early return must also call AppMethodBeat.o
        // with the same id.
        AppMethodBeat.i(19863);
        // When the proxy result reports isSupported, the rest of the body is skipped. Methods with
        // a return value return result.result cast to their type instead.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7753, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19863);
            return;
        }
        // Unlike initLoadMore, onResume and most other methods, this one tolerates a null layout
        // by doing nothing.
        if (layout != null) {

            layout.enableRefresh();
            layout.setMaterialRefreshListener(new MaterialRefreshListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                    AppMethodBeat.i(19895);
                    if (PatchProxy.proxy(new Object[]{materialRefreshLayout}, this, changeQuickRedirect, false, 7789, new Class[]{MaterialRefreshLayout.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(19895);
                        return;
                    }
                    // A pull always reloads from the remote source. The optional PageListener is
                    // notified only after the presenter call has been issued.
                    presenter.loadData(InfoStreamContract.LoadType.TYPE_REMOTE);
                    if (listener != null)
                        listener.onRefresh();
                    AppMethodBeat.o(19895);
                }
            });
        }
        AppMethodBeat.o(19863);
    }

    @Override
    public void disableRefresh() {
        AppMethodBeat.i(19864);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7754, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19864);
            return;
        }
        if (layout != null) {
            layout.disableRefresh();
        }
        AppMethodBeat.o(19864);
    }

    @Override
    public void initLoadMore() {
        AppMethodBeat.i(19865);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7755, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19865);
            return;
        }
        // The footer is shown before the load-more listener is attached. The listener receives
        // page numbers, but onLoadMore ignores them and lets the presenter track paging.
        layout.showFooter();
        layout.setOnLoadMoreListener(
                (currentPage, totalPage) -> onLoadMore(currentPage, totalPage));
        AppMethodBeat.o(19865);
    }

    /**
     * Reached only through the lambda installed in initLoadMore. The page numbers go only into the
     * proxy argument array. The presenter is asked for more, then the PageListener is told.
     */
    private void onLoadMore(int currentPage, int totalPage) {
        AppMethodBeat.i(19894);
        if (PatchProxy.proxy(new Object[]{new Integer(currentPage), new Integer(totalPage)}, this, changeQuickRedirect, false, 7788, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19894);
            return;
        }
        presenter.loadMore();
        if (listener != null)
            listener.onLoadMore();
        AppMethodBeat.o(19894);
    }

    @Override
    public void onResume() {
        AppMethodBeat.i(19866);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7756, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19866);
            return;
        }
        // The footer is hidden at once. It is then given the full status by showFooterFull, which
        // runs as a separate main-thread task.
        layout.hideFooter();
        // The footer update is posted as a later main-thread message instead of running inline. It
        // therefore takes effect after hideFooter and the rest of this call have
        // finished.
        AndroidSchedulers.mainThread().scheduleDirect(() -> showFooterFull());
        AppMethodBeat.o(19866);
    }

    /**
     * Calls layout.getFooterView() directly rather than the public getFooterView wrapper, so only
     * one proxy check happens on this path.
     */
    private void showFooterFull() {
        AppMethodBeat.i(19893);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7787, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19893);
            return;
        }
        layout.getFooterView().setStatus(LoadMoreFooterView.FooterState.full);
        AppMethodBeat.o(19893);
    }

    @Override
    public void finishRefreshing() {
        AppMethodBeat.i(19867);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7757, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19867);
            return;
        }
        layout.finishRefreshing();
        AppMethodBeat.o(19867);
    }

    @Override
    public void setRefreshing(boolean b) {
        AppMethodBeat.i(19868);
        // The boolean is packed as a Byte holding 1 or 0 in the proxy argument array, while the
        // declared parameter type stays Boolean.TYPE.
        if (PatchProxy.proxy(new Object[]{new Byte((byte) (b ? 1 : 0))}, this, changeQuickRedirect, false, 7758, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19868);
            return;
        }
        layout.setRefreshing(b);
        AppMethodBeat.o(19868);
    }

    @Override
    public void showToast(String toast) {
        AppMethodBeat.i(19869);
        if (PatchProxy.proxy(new Object[]{toast}, this, changeQuickRedirect, false, 7759, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19869);
            return;
        }
        // The previous toast is cancelled before a new one is shown, so toasts shown through this
        // view replace each other instead of stacking.
        if (topToast != null)
            topToast.cancel();
        topToast = layout.showTopToast(toast);
        AppMethodBeat.o(19869);
    }

    @Override
    public void setFooterState(int state) {
        AppMethodBeat.i(19870);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 7760, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19870);
            return;
        }
        // The state codes map as follows: 0 is loading, 1 is error, 2 is idle, 3 is full and 5 is
        // invisible. Any other code, such as 4, leaves the footer unchanged. Nothing happens at
        // all while the layout or its adapter is missing.
        if (layout != null && layout.getAdapter() != null) {
            switch (state) {
                case 0:
                    getFooterView().setStatus(LoadMoreFooterView.FooterState.loading);
                    break;
                case 2:
                    getFooterView().setStatus(LoadMoreFooterView.FooterState.idle);
                    break;
                case 5:
                    getFooterView().setStatus(LoadMoreFooterView.FooterState.invisible);
                    break;
                case 1:
                    getFooterView().setStatus(LoadMoreFooterView.FooterState.error);
                    break;
                case 3:
                    getFooterView().setStatus(LoadMoreFooterView.FooterState.full);
                    break;
            }
        }
        AppMethodBeat.o(19870);
    }

    /**
     * Used by setFooterState. When proxied, it returns the footer object supplied by the proxy
     * result instead of the layout's own footer.
     */
    public LoadMoreFooterView getFooterView() {
        AppMethodBeat.i(19871);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7761, new Class[0], LoadMoreFooterView.class);
        if (result.isSupported) {
            LoadMoreFooterView footerView = (LoadMoreFooterView) result.result;
            AppMethodBeat.o(19871);
            return footerView;
        }
        LoadMoreFooterView footerView = layout.getFooterView();
        AppMethodBeat.o(19871);
        return footerView;
    }

    @Override
    public void showPage(int index) {
        AppMethodBeat.i(19872);
        if (PatchProxy.proxy(new Object[]{new Integer(index)}, this, changeQuickRedirect, false, 7762, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19872);
            return;
        }
        // The false argument is passed through unchanged. What it selects is decided by
        // CommonRecyclerLayout.updateItemState.
        layout.updateItemState(index, false);
        AppMethodBeat.o(19872);
    }

    @Override
    public void addItem(ViewObject item) {
        AppMethodBeat.i(19873);
        if (PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 7765, new Class[]{ViewObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19873);
            return;
        }
        // A null item is silently dropped, as is any item that arrives before the adapter exists.
        if (layout != null && layout.getAdapter() != null && item != null) {
            layout.getAdapter().addViewObject(item);
        }
        AppMethodBeat.o(19873);
    }

    @Override
    public void clearItems() {
        AppMethodBeat.i(19874);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7766, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19874);
            return;
        }
        if (layout != null && layout.getAdapter() != null) {
            layout.getAdapter().removeAllViewObjects();
        }
        AppMethodBeat.o(19874);
    }

    @Override
    public void insertItem(int index, ViewObject item) {
        AppMethodBeat.i(19875);
        if (PatchProxy.proxy(new Object[]{new Integer(index), item}, this, changeQuickRedirect, false, 7767, new Class[]{Integer.TYPE, ViewObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19875);
            return;
        }
        if (layout != null && layout.getAdapter() != null) {
            // The index is passed straight to the adapter without a range check here, and the item
            // is not checked for null as it is in addItem.
            layout.getAdapter().addViewObject(index, item);
        }
        AppMethodBeat.o(19875);
    }

    @Override
    public Context getContext() {
        AppMethodBeat.i(19876);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7768, new Class[0], Context.class);
        if (result.isSupported) {
            Context context = (Context) result.result;
            AppMethodBeat.o(19876);
            return context;
        }
        Context context = layout.getContext();
        AppMethodBeat.o(19876);
        return context;
    }

    @Override
    public void initListeners() {
        AppMethodBeat.i(19877);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7769, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19877);
            return;
        }
        // The error and empty views share the same reload behaviour through onErrorClick and
        // onEmptyClick.
        layout.setErrorViewClickListener(view -> onErrorClick(view));
        layout.setEmptyViewClickListener(view -> onEmptyClick(view));
        layout.setFooterListener(new LoadMoreFooterView.FooterListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onRetry() {
                AppMethodBeat.i(19896);
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7791, new Class[0],
                        Boolean.TYPE);
                if (result.isSupported) {
                    boolean handled = (Boolean) result.result;
                    AppMethodBeat.o(19896);
                    return handled;
                }
                presenter.loadMore();
                AppMethodBeat.o(19896);
                return true;
            }

            @Override
            public boolean onLoadMore() {
                AppMethodBeat.i(19897);
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7792, new Class[0],
                        Boolean.TYPE);
                if (result.isSupported) {
                    boolean handled = (Boolean) result.result;
                    AppMethodBeat.o(19897);
                    return handled;
                }
                presenter.loadMore();
                AppMethodBeat.o(19897);
                return true;
            }
        });
        AppMethodBeat.o(19877);
    }

    private void onErrorClick(View view) {
        AppMethodBeat.i(19892);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 7786, new Class[]{View.class}, Void.TYPE).isSupported) {
            // The click is passed to AopAutoTrackHelper on both exits, so a proxied click is still
            // tracked.
            AopAutoTrackHelper.trackViewOnClick(view);
            AppMethodBeat.o(19892);
            return;
        }
        // The reload is requested first. updateLoadingState(0) then sets the layout's loading
        // state to 0 and passes 0 on to fragment.setStatus.
        presenter.loadData(InfoStreamContract.LoadType.TYPE_REMOTE);
        updateLoadingState(0);
        AopAutoTrackHelper.trackViewOnClick(view);
        AppMethodBeat.o(19892);
    }

    private void onEmptyClick(View view) {
        AppMethodBeat.i(19891);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 7785, new Class[]{View.class}, Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(view);
            AppMethodBeat.o(19891);
            return;
        }
        presenter.loadData(InfoStreamContract.LoadType.TYPE_REMOTE);
        updateLoadingState(0);
        AopAutoTrackHelper.trackViewOnClick(view);
        AppMethodBeat.o(19891);
    }

    @Override
    public void dismissToast() {
        AppMethodBeat.i(19878);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7770, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19878);
            return;
        }
        if (topToast != null)
            topToast.cancel();
        AppMethodBeat.o(19878);
    }

    @Override
    public void setPresenter(InfoStreamContract.InfoStreamPresenterApi presenterApi) {
        // This method has no tracing or proxy check. A later call simply replaces the presenter
        // that the installed listeners will use.
        presenter = presenterApi;
    }

    @Override
    public void refreshAdapter() {
        AppMethodBeat.i(19879);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7772, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19879);
            return;
        }
        // Unlike addItem and clearItems, this method assumes layout is non-null and checks only
        // the adapter.
        if (layout.getAdapter() != null)
            layout.getAdapter().notifyDataSetChanged();
        AppMethodBeat.o(19879);
    }

    @Override
    public List<ViewObject> getItems() {
        AppMethodBeat.i(19880);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7773, new Class[0], List.class);
        if (result.isSupported) {
            List items = (List) result.result;
            AppMethodBeat.o(19880);
            return items;
        }
        // The returned list is a new ArrayList, so adding or removing entries in it does not
        // change the adapter's own list. The ViewObject instances themselves are shared with the
        // adapter.
        List<ViewObject> items = new ArrayList<>(layout.getAdapter().getViewObjects());
        AppMethodBeat.o(19880);
        return items;
    }

    @Override
    public void setItems(List<ViewObject> list, boolean load) {
        AppMethodBeat.i(19881);
        if (PatchProxy.proxy(new Object[]{list, new Byte((byte) (load ? 1 : 0))}, this, changeQuickRedirect, false, 7774, new Class[]{List.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19881);
            return;
        }
        // The load flag is forwarded to the adapter. The notifyDataSetChanged call below runs only
        // when load is false; when load is true this method sends no notification of its own.
        layout.getAdapter().setViewObjects(list, load);
        if (!load)
            layout.getAdapter().notifyDataSetChanged();
        AppMethodBeat.o(19881);
    }

    @Override
    public void setItem(int index, ViewObject item) {
        AppMethodBeat.i(19882);
        if (PatchProxy.proxy(new Object[]{new Integer(index), item}, this, changeQuickRedirect, false, 7776, new Class[]{Integer.TYPE, ViewObject.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19882);
            return;
        }
        // Replaces the entry at index. The adapter and layout are assumed present, with no null
        // checks here.
        layout.getAdapter().replaceViewObjectAt(index, item);
        AppMethodBeat.o(19882);
    }

    @Override
    public void updateLoadingState(int state) {
        AppMethodBeat.i(19883);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 7777, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19883);
            return;
        }
        if (layout != null) {
            // States 0 to 3 are forwarded to the layout unchanged. Any other value skips
            // setLoadingState but still reaches setStatus2. For example, state 7 leaves the layout
            // as it was and calls fragment.setStatus(7).
            switch (state) {
                case 0:
                    layout.setLoadingState(0);
                    break;
                case 1:
                    layout.setLoadingState(1);
                    break;
                case 2:
                    layout.setLoadingState(2);
                    break;
                case 3:
                    layout.setLoadingState(3);
                    break;
            }
            setStatus2(state);
        }
        AppMethodBeat.o(19883);
    }

    @Override
    public boolean isUserVisible() {
        AppMethodBeat.i(19884);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7778, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            boolean visible = (Boolean) result.result;
            AppMethodBeat.o(19884);
            return visible;
        }
        // Visibility comes from the fragment's user-visible hint, not from the layout's own view
        // state.
        boolean visible = fragment.getUserVisibleHint();
        AppMethodBeat.o(19884);
        return visible;
    }

    @Override
    public void setFooterEnable(boolean b) {
        AppMethodBeat.i(19885);
        if (PatchProxy.proxy(new Object[]{new Byte((byte) (b ? 1 : 0))}, this, changeQuickRedirect, false, 7779, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19885);
            return;
        }
        layout.setFooterEnable(b);
        AppMethodBeat.o(19885);
    }

    @Override
    public void preload() {
        AppMethodBeat.i(19886);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7780, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19886);
            return;
        }
        layout.setPreload(true);
        AppMethodBeat.o(19886);
    }

    @Override
    public boolean isLoading() {
        AppMethodBeat.i(19887);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7781, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            boolean loading = (Boolean) result.result;
            AppMethodBeat.o(19887);
            return loading;
        }
        // Reports only whether the layout is refreshing. A load-more in progress does not make
        // this return true.
        boolean loading = layout.isRefreshing();
        AppMethodBeat.o(19887);
        return loading;
    }

    @Override
    public void scrollToTop() {
        AppMethodBeat.i(19888);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7782, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19888);
            return;
        }
        layout.getCommonRecyclerView().scrollToPosition(0);
        AppMethodBeat.o(19888);
    }

    @Override
    public boolean canScrollDown() {
        AppMethodBeat.i(19889);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7783, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            boolean canScroll = (Boolean) result.result;
            AppMethodBeat.o(19889);
            return canScroll;
        }
        // Direction 1 asks whether the list can scroll further toward content below. It returns
        // false once the list is at its bottom.
        boolean canScroll = layout.getCommonRecyclerView().canScrollVertically(1);
        AppMethodBeat.o(19889);
        return canScroll;
    }

    /**
     * Keeps the fragment's status in step with each updateLoadingState call, including values that
     * the layout switch ignored.
     */
    private void setStatus2(int state) {
        AppMethodBeat.i(19890);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 7784, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19890);
            return;
        }
        fragment.setStatus(state);
        AppMethodBeat.o(19890);
    }

    /**
     * This method and the two after it have no tracing or proxy check. Each uses layout without a
     * null guard.
     */
    @Override
    public void resetLoadingIndicator() {
        layout.resetLoadingState();
    }

    @Override
    public void cancelLoadMore() {
        // Load-more is cancelled by calling setup() on the recycler view.
        layout.getCommonRecyclerView().setup();
    }

    @Override
    public void notifyLoadFailed() {
        // The message goes through showToast, so any toast already showing from this view is
        // cancelled first.
        showToast(getContext().getString(R.string.toast_net_error));
    }

    /**
     * Optional hooks that run after the presenter on pull-to-refresh and on scroll load-more. They
     * do not run for footer retry or for error or empty clicks.
     */
    public interface PageListener {
        void onRefresh();

        void onLoadMore();
    }
}
