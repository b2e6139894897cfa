/*
 * Adds endless-list triggers to a recycler view. A scroll listener watches the visible range. It
 * calls the load-more callback when the last data item is fully shown, or, with preload on, when
 * the last visible item comes within preloadThreshold of the end. It calls the load-before
 * callback when the first item is fully shown. Each trigger is latched by a flag plus a snapshot
 * of the edge ViewObject, so it fires once per data set; the latch clears when onScrolled sees a
 * different edge item, or on setup or resetScroll.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.CancelableHandler;

public class CommonRecyclerViewEx extends CommonRecyclerView {
    /**
     * Passed to each PatchProxy.proxy call of the outer class; whenever the returned result
     * reports isSupported, the guarded method returns without running its own body.
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Created once in initView and handed to the adapter only by showFooter; the status, listener,
     * enable and visibility calls below all act on this one instance.
     */
    private LoadMoreFooterView footerView;
    // Last data item at the moment load-more was triggered
    private ViewObject loadMoreItem;
    // First data item at the moment load-before was triggered
    private ViewObject topItem;
    private LoadMoreListener loadMoreListener;
    private OnLoadBeforeListener loadBeforeListener;
    /**
     * Set only by showFooter and hideFooter; checkLoadState runs its tail checks only while this
     * is true.
     */
    private boolean footerAttached = false;
    /**
     * Tail latch: true from the moment loadMore is called until onScrolled sees a new last item or
     * setup or resetScroll clears it, so one tail position asks for data once.
     */
    private boolean loadingMore = false;
    /**
     * Kept so initView and setLayoutType apply the same value through setLayoutManager(int); field
     * initializers run before the constructor body, so initView already sees 1.
     */
    private int layoutType = 1;
    private boolean preload = false;
    /**
     * Distance from the end for the preload trigger: with 20 data items and a threshold of 3,
     * loadMore fires once the last visible position reaches 17.
     */
    private int preloadThreshold = 3;
    private boolean loadBeforeEnabled = false;
    /**
     * Head latch, the counterpart of loadingMore, paired with the topItem snapshot.
     */
    private boolean loadBeforeTriggered = false;

    public CommonRecyclerViewEx(Context context) {
        super(context);
        AppMethodBeat.i(19680);
        initView();
        AppMethodBeat.o(19680);
    }

    public CommonRecyclerViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        AppMethodBeat.i(19681);
        initView();
        AppMethodBeat.o(19681);
    }

    public CommonRecyclerViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        AppMethodBeat.i(19682);
        initView();
        AppMethodBeat.o(19682);
    }

    /**
     * Runs from each constructor right after the superclass constructor, so every instance gets
     * the idle footer, the layout manager and the scroll listener.
     */
    private void initView() {
        AppMethodBeat.i(19683);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7527, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19683);
            return;
        }
        // The footer starts idle and stays out of the adapter until showFooter is called.
        this.footerView = new LoadMoreFooterView(getContext());
        this.footerView.setStatus(LoadMoreFooterView.FooterState.idle);
        setLayoutManager(this.layoutType);
        // The listener keeps its own state per list: firstScroll, one handler that both check
        // paths post through, and the time of the last posted check.
        addOnScrollListener(new OnScrollListener() {
            public static ChangeQuickRedirect changeRedirect;
            private boolean firstScroll = true;
            private CancelableHandler debouncer = new CancelableHandler();
            // Starts at creation time, so an early onScrolled only posts a check through the
            // firstScroll path, not the 100 ms path.
            private long lastScrollTime = System.currentTimeMillis();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                AppMethodBeat.i(19696);
                if (PatchProxy.proxy(new Object[]{recyclerView, new Integer(newState)}, this, changeRedirect, false, 7538, new Class[]{RecyclerView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19696);
                    return;
                }
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE: when scrolling stops, the edges are
                // checked again, e.g. after a fling that ended exactly on the last item.
                if (newState == 0 && CommonRecyclerViewEx.this.canLoadMore()) {
                    this.debouncer.post(new Runnable() {
                        @Override
                        public final void run() {
                            checkOnIdle();
                        }
                    });
                }
                AppMethodBeat.o(19696);
            }

            private void checkOnIdle() {
                AppMethodBeat.i(19700);
                if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7542, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(19700);
                    return;
                }
                checkLoadState();
                AppMethodBeat.o(19700);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                AppMethodBeat.i(19697);
                if (PatchProxy.proxy(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 7539, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(19697);
                    return;
                }
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView reports onScrolled with zero deltas after a layout, so the first
                // such call checks the edges even if the user never scrolls, e.g. when the first
                // page is too short to fill the screen.
                boolean trigger = this.firstScroll && dx == 0 && dy == 0;
                // Other scroll events post a check at most once per 100 ms: after a check at t=0,
                // events at t=50 and t=120 post only at t=120, because lastScrollTime moves only
                // when a check is posted.
                if (CommonRecyclerViewEx.this.canLoadMore() && (trigger || System.currentTimeMillis() - this.lastScrollTime > 100)) {
                    this.debouncer.post(new Runnable() {
                        @Override
                        public final void run() {
                            checkOnScroll();
                        }
                    });
                    this.lastScrollTime = System.currentTimeMillis();
                }
                // Cleared every time, so the zero-delta path applies only to the first callback.
                this.firstScroll = false;
                // Reset the triggered flags once the edge items have changed
                if (CommonRecyclerViewEx.this.loadingMore && CommonRecyclerViewEx.this.loadMoreItem != CommonRecyclerViewEx.this.getCommonAdapter().getViewObject(CommonRecyclerViewEx.this.getCommonAdapter().getDataItemCount() - 1)) {
                    CommonRecyclerViewEx.this.loadingMore = false;
                    CommonRecyclerViewEx.this.loadMoreItem = null;
                }
                // The same for the head: prepending data puts a new object at index 0 and re-arms
                // load-before.
                if (CommonRecyclerViewEx.this.loadBeforeTriggered && CommonRecyclerViewEx.this.topItem != CommonRecyclerViewEx.this.getCommonAdapter().getViewObject(0)) {
                    CommonRecyclerViewEx.this.loadBeforeTriggered = false;
                    CommonRecyclerViewEx.this.topItem = null;
                }
                AppMethodBeat.o(19697);
            }

            private void checkOnScroll() {
                AppMethodBeat.i(19699);
                if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7541, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(19699);
                    return;
                }
                checkLoadState();
                AppMethodBeat.o(19699);
            }

            // Shared by the idle and the scroll path; it does nothing until both a layout manager
            // and an adapter exist.
            private void checkLoadState() {
                AppMethodBeat.i(19698);
                if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7540, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(19698);
                } else if (CommonRecyclerViewEx.this.getLayoutManager() == null || CommonRecyclerViewEx.this.getCommonAdapter() == null) {
                    AppMethodBeat.o(19698);
                } else {
                    if (CommonRecyclerViewEx.this.footerAttached) {
                        int itemCount = CommonRecyclerViewEx.this.getCommonAdapter().getDataItemCount();
                        int lastPosition = CommonRecyclerViewEx.this.getLastCompletelyVisibleItemPosition();
                        int lastVisiblePosition = CommonRecyclerViewEx.this.getLastVisibleItemPosition();
                        boolean atTail = true;
                        // The tail counts as reached only with at least one data item and the last
                        // one fully visible; the footer sits at position itemCount, so with 10
                        // items a lastPosition of 9 or 10 both count.
                        if (itemCount <= 0 || lastPosition < itemCount - 1) {
                            atTail = false;
                        }
                        // The preload path can fire before the tail is on screen; it sets
                        // loadingMore first, so the atTail block below skips its loadMore call in
                        // the same check.
                        if (CommonRecyclerViewEx.this.preload && !CommonRecyclerViewEx.this.loadingMore && itemCount > 0 && lastVisiblePosition >= itemCount - CommonRecyclerViewEx.this.preloadThreshold) {
                            CommonRecyclerViewEx.this.loadingMore = true;
                            // Snapshot of the tail item that onScrolled compares against to notice
                            // that new data has arrived.
                            CommonRecyclerViewEx.this.loadMoreItem = CommonRecyclerViewEx.this.getCommonAdapter().getViewObject(itemCount - 1);
                            if (CommonRecyclerViewEx.this.loadMoreListener != null) {
                                // The callback gets the data item count (footer excluded) and the
                                // last completely visible adapter position.
                                CommonRecyclerViewEx.this.loadMoreListener.loadMore(itemCount, lastPosition);
                            }
                        }
                        if (atTail && !CommonRecyclerViewEx.this.loadingMore) {
                            CommonRecyclerViewEx.this.loadingMore = true;
                            CommonRecyclerViewEx.this.loadMoreItem = CommonRecyclerViewEx.this.getCommonAdapter().getViewObject(itemCount - 1);
                            if (CommonRecyclerViewEx.this.loadMoreListener != null) {
                                CommonRecyclerViewEx.this.loadMoreListener.loadMore(itemCount, lastPosition);
                            }
                        }
                    }
                    // The head check does not depend on the footer; it needs loadBeforeEnabled,
                    // the first item fully visible and an unlatched state.
                    if (CommonRecyclerViewEx.this.loadBeforeEnabled && CommonRecyclerViewEx.this.getFirstCompletelyVisibleItemPosition() == 0 && !CommonRecyclerViewEx.this.loadBeforeTriggered) {
                        CommonRecyclerViewEx.this.loadBeforeTriggered = true;
                        CommonRecyclerViewEx.this.topItem = CommonRecyclerViewEx.this.getCommonAdapter().getViewObject(0);
                        if (CommonRecyclerViewEx.this.loadBeforeListener != null) {
                            CommonRecyclerViewEx.this.loadBeforeListener.onLoadBefore();
                        }
                    }
                    AppMethodBeat.o(19698);
                }
            }
        });
        AppMethodBeat.o(19683);
    }

    /**
     * True while either trigger is still armed; both scroll paths skip posting a check otherwise,
     * e.g. footer attached with loadingMore true and load-before disabled gives false.
     */
    private boolean canLoadMore() {
        return (!this.loadingMore && this.footerAttached) || (!this.loadBeforeTriggered && this.loadBeforeEnabled);
    }

    /**
     * Re-arms only the tail latch; the head latch and topItem are left as they are, unlike
     * resetScroll, which clears both.
     */
    public void setup() {
        this.loadMoreItem = null;
        this.loadingMore = false;
    }

    /**
     * Gives the footer view to setFooterView and enables the tail checks in checkLoadState.
     */
    public void showFooter() {
        AppMethodBeat.i(19684);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7528, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19684);
            return;
        }
        setFooterView(this.footerView);
        this.footerAttached = true;
        AppMethodBeat.o(19684);
    }

    /**
     * Stores the type and applies it at once.
     */
    public void setLayoutType(int layoutType) {
        AppMethodBeat.i(19685);
        if (PatchProxy.proxy(new Object[]{new Integer(layoutType)}, this, changeRedirect, false, 7529, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19685);
            return;
        }
        this.layoutType = layoutType;
        setLayoutManager(layoutType);
        AppMethodBeat.o(19685);
    }

    /**
     * Only turns off the tail checks; it does not call setFooterView.
     */
    public void hideFooter() {
        this.footerAttached = false;
    }

    /**
     * Turns on the earlier trigger based on preloadThreshold; the tail-reached trigger works
     * either way.
     */
    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    @Override
    public FooterRecyclerViewAdapter getAdapter() {
        AppMethodBeat.i(19686);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7530, new Class[0], FooterRecyclerViewAdapter.class);
        if (proxyResult.isSupported) {
            FooterRecyclerViewAdapter footerRecyclerViewAdapter = (FooterRecyclerViewAdapter) proxyResult.result;
            AppMethodBeat.o(19686);
            return footerRecyclerViewAdapter;
        }
        FooterRecyclerViewAdapter commonAdapter = getCommonAdapter();
        AppMethodBeat.o(19686);
        return commonAdapter;
    }

    /** Re-arms loading at the tail (and the head), e.g. after a load failed. */
    public void resetScroll() {
        loadingMore = false;
        loadMoreItem = null;
        loadBeforeTriggered = false;
        topItem = null;
    }

    public void refreshItem(Object item) {
        AppMethodBeat.i(19687);
        if (PatchProxy.proxy(new Object[]{item}, this, changeRedirect, false, 7531, new Class[]{Object.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19687);
            return;
        }
        // The position comes from indexOf on the view-object list, which compares with equals;
        // data positions match adapter positions because the footer comes after the data.
        getAdapter().notifyItemChanged(getAdapter().getViewObjects().indexOf(item));
        AppMethodBeat.o(19687);
    }

    public void setColumnNum(int count) {
        AppMethodBeat.i(19688);
        if (PatchProxy.proxy(new Object[]{new Integer(count)}, this, changeRedirect, false, 7532, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19688);
            return;
        }
        setSpanCount(count);
        AppMethodBeat.o(19688);
    }

    public void setRecyclerViewNestScrollEnabled(boolean enabled) {
        AppMethodBeat.i(19689);
        if (PatchProxy.proxy(new Object[]{new Byte(enabled ? (byte) 1 : 0)}, this, changeRedirect, false, 7533, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19689);
            return;
        }
        setNestedScrollingEnabled(enabled);
        AppMethodBeat.o(19689);
    }

    public void setFooterListener(LoadMoreFooterView.FooterListener footerListener) {
        AppMethodBeat.i(19690);
        if (PatchProxy.proxy(new Object[]{footerListener}, this, changeRedirect, false, 7535, new Class[]{LoadMoreFooterView.FooterListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19690);
            return;
        }
        // A null footer makes the listener call a no-op.
        if (this.footerView != null) {
            this.footerView.setFooterListener(footerListener);
        }
        AppMethodBeat.o(19690);
    }

    public LoadMoreFooterView getFooterView() {
        return this.footerView;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnLoadBeforeListener(OnLoadBeforeListener loadBeforeListener) {
        this.loadBeforeListener = loadBeforeListener;
    }

    public void setFooterEnable(boolean enable) {
        AppMethodBeat.i(19691);
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : 0)}, this, changeRedirect, false, 7536, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19691);
            return;
        }
        if (this.footerView != null) {
            this.footerView.setEnable(enable);
        }
        AppMethodBeat.o(19691);
    }

    public void setFooterVisibility(boolean visible) {
        AppMethodBeat.i(19692);
        if (PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : 0)}, this, changeRedirect, false, 7537, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19692);
            return;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden footer takes no space while its row
        // stays in the adapter.
        this.footerView.setVisibility(visible ? 0 : 8);
        AppMethodBeat.o(19692);
    }
}
