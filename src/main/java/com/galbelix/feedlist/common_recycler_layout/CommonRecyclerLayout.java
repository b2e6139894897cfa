/*
 * Inflates a pull-to-refresh list with an error stub, an empty stub and a loading mask, and offers
 * one facade over the list, the refresh control and the load state. Callers move the view between
 * states through setLoadingState. LoadingStateDelegate switches the slot views and hands back the
 * inflated error or empty view, and this class then reattaches the stored click listeners to it.
 * The flag topToastEnabled is shared state: enableRefresh and disableRefresh set it, and it gates
 * both top toasts and whether the refresh spinner may be shown. Most methods first ask
 * PatchProxy.proxy and return its result when isSupported, with AppMethodBeat.i and
 * AppMethodBeat.o paired on every exit.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.R;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout;
import com.galbelix.feedlist.materialrefresh.MaterialRefreshListener;
import com.galbelix.feedlist.toptoast.TopToast;
import com.galbelix.feedlist.toptoast.TopToastFactory;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ClickUtils;

/**
 * Holds the only references to the inflated children, so every list, footer and refresh call must
 * go through this class or through the getters that expose those children.
 */
public class CommonRecyclerLayout extends FrameLayout {

    /**
     * Static and shared by every PatchProxy.proxy check in the class. When a check reports
     * isSupported, the method returns the proxy's result and skips its own body.
     */
    public static ChangeQuickRedirect redirectTarget;


    /**
     * This stub and the empty stub are passed to the delegate in initView. Their layout resource
     * can be swapped only until the delegate first inflates them.
     */
    private ViewStub errorViewStub;
    private ViewStub emptyViewStub;
    private MaterialRefreshLayout refreshLayout;
    private CommonRecyclerViewEx recyclerView;
    /**
     * Created once in initView. It owns the choice of which slot view is visible, and its current
     * index is what getViewState reports.
     */
    private LoadingStateDelegate loadingStateDelegate;
    /**
     * Stays null until setLoadingState(2) with an empty list, or setCustomFailedState, asks the
     * delegate to show the error slot. Until then, click listeners are only stored and not
     * attached.
     */
    private View errorView;
    /**
     * Stays null until the empty slot is shown through setLoadingState(3). getEmptyLayout returns
     * this field as it stands.
     */
    private View emptyView;
    private View loadingLayout;
    /**
     * Kept so the listener can be attached whenever the error view is inflated later.
     * setErrorViewClickListener alone cannot attach it before that view exists.
     */
    private OnClickListener errorClickListener;
    private OnClickListener emptyClickListener;

    /**
     * Starts true. It is set by enableRefresh and disableRefresh, and it is read both by
     * showTopToast and by setRefreshing, so turning refresh off also silences top toasts.
     */
    private boolean topToastEnabled = true;
    /**
     * When true, setLoadingState(3) shows the empty view even if the list already holds items,
     * instead of a top toast.
     */
    private boolean reloadStatus = false;


    /**
     * Passes null attributes to the superclass. Every constructor ends in initView, so the
     * children exist as soon as construction returns.
     */
    public CommonRecyclerLayout(Context context) {
        super(context, null);
        AppMethodBeat.i(19549);
        initView();
        AppMethodBeat.o(19549);
    }

    /**
     * Uses default style 0. It is otherwise the same as the three-argument constructor.
     */
    public CommonRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        AppMethodBeat.i(19550);
        initView();
        AppMethodBeat.o(19550);
    }

    public CommonRecyclerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19551);
        initView();
        AppMethodBeat.o(19551);
    }


    /**
     * Attaches the layout directly to this FrameLayout because attachToRoot is true. If the
     * redirect skips the body, every child field and the delegate stay null.
     */
    private void initView() {
        AppMethodBeat.i(19552);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7380, new Class[0],
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19552);
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_recycler_layout, this, true);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.common_recycler_view);
        errorViewStub = view.findViewById(R.id.error_view_stub);
        emptyViewStub = view.findViewById(R.id.empty_view_stub);
        loadingLayout = view.findViewById(R.id.loading_anim_mask);

        // Pull-to-refresh starts disabled even though topToastEnabled starts true. The gesture
        // stays off until enableRefresh or setRefreshLayoutParam turns it on.
        refreshLayout.setEnabled(false);
        // The refresh layout and the loading mask go in as slot views and the two stubs as lazily
        // inflated slots. setLoadingLayout later replaces the view at index 0, so the loading mask
        // occupies slot 0.
        loadingStateDelegate = new LoadingStateDelegate(refreshLayout, null, loadingLayout, null, null, errorViewStub, null, emptyViewStub);
        AppMethodBeat.o(19552);
    }

    /**
     * Returns null in two cases: when toasts are switched off, or when content is null or empty.
     * Otherwise it returns the toast built by TopToastFactory, anchored on this layout.
     */
    public TopToast showTopToast(String content) {
        AppMethodBeat.i(19553);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{content}, this, redirectTarget, false, 7381, new Class[]{String.class},
                TopToast.class);
        if (result.isSupported) {
            TopToast patched = (TopToast) result.result;
            AppMethodBeat.o(19553);
            return patched;
        }
        // This check runs before the content check. After disableRefresh, even non-empty content
        // yields null.
        if (!topToastEnabled) {
            AppMethodBeat.o(19553);
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            setTopToastEnable(false);
            AppMethodBeat.o(19553);
            return null;
        }
        setTopToastEnable(true);
        TopToast toast = TopToastFactory.makeToast(CommonRecyclerLayout.this, content);
        AppMethodBeat.o(19553);
        return toast;
    }


    public void showFooter() {
        AppMethodBeat.i(19554);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7382, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19554);
            return;
        }
        recyclerView.showFooter();
        AppMethodBeat.o(19554);
    }

    public void hideFooter() {
        AppMethodBeat.i(19555);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7384, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19555);
            return;
        }
        recyclerView.hideFooter();
        AppMethodBeat.o(19555);
    }

    /**
     * Forwards the preload flag unchanged to the list view, which interprets it.
     */
    public void setPreload(boolean preload) {
        AppMethodBeat.i(19556);
        if (PatchProxy.proxy(new Object[]{new Byte(preload ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7386,
                new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19556);
            return;
        }
        recyclerView.setPreload(preload);
        AppMethodBeat.o(19556);
    }

    /**
     * Plain setter with no redirect check. It affects only the next setLoadingState(3) call.
     */
    public void setReloadStatus(boolean reload) {
        reloadStatus = reload;
    }

    /**
     * Forwards to setSpanCount. The column count takes effect through whatever layout manager the
     * list view uses.
     */
    public void setColumnNum(int columnNum) {
        AppMethodBeat.i(19566);
        if (PatchProxy.proxy(new Object[]{new Integer(columnNum)}, this, redirectTarget, false, 7398, new Class[]{Integer.TYPE},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19566);
            return;
        }
        recyclerView.setSpanCount(columnNum);
        AppMethodBeat.o(19566);
    }

    public boolean isRefreshing() {
        AppMethodBeat.i(19562);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7393, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            boolean patched = (Boolean) result.result;
            AppMethodBeat.o(19562);
            return patched;
        }
        boolean refreshing = refreshLayout.isRefreshing();
        AppMethodBeat.o(19562);
        return refreshing;
    }


    /**
     * Sets topToastEnabled as well as both refresh switches. Enabling refresh therefore also
     * re-enables top toasts and lets setRefreshing(true) show the spinner.
     */
    public void enableRefresh() {
        AppMethodBeat.i(19558);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7389, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19558);
            return;
        }
        topToastEnabled = true;
        refreshLayout.setEnabled(true);
        refreshLayout.setPullRefreshEnabled(true);
        AppMethodBeat.o(19558);
    }

    /**
     * Clears topToastEnabled, so after this call showTopToast returns null and setRefreshing(true)
     * hides the spinner instead.
     */
    public void disableRefresh() {
        AppMethodBeat.i(19559);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7390, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19559);
            return;
        }
        topToastEnabled = false;
        refreshLayout.setEnabled(false);
        refreshLayout.setPullRefreshEnabled(false);
        AppMethodBeat.o(19559);
    }

    /**
     * The spinner is shown only when refreshing is true and topToastEnabled is set; every other
     * combination hides it. For example, after disableRefresh, setRefreshing(true) still passes
     * false to the refresh layout.
     */
    public void setRefreshing(boolean refreshing) {
        AppMethodBeat.i(19560);
        if (PatchProxy.proxy(new Object[]{new Byte(refreshing ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7391, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19560);
            return;
        }
        if (topToastEnabled && refreshing) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
        AppMethodBeat.o(19560);
    }

    /**
     * Delegates to finishRefresh on the refresh layout, unlike setRefreshing(false), which sets
     * the refreshing flag directly.
     */
    public void finishRefreshing() {
        AppMethodBeat.i(19561);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7392, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19561);
            return;
        }
        refreshLayout.finishRefresh();
        AppMethodBeat.o(19561);
    }

    public void setLayoutType(int type) {
        AppMethodBeat.i(19557);
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, redirectTarget, false, 7388, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19557);
            return;
        }
        recyclerView.setLayoutType(type);
        AppMethodBeat.o(19557);
    }

    /**
     * Passes the index and the visibility flag straight to moveToPosition on the list view, which
     * decides how to use them.
     */
    public void updateItemState(int index, boolean visibleToUser) {
        AppMethodBeat.i(19563);
        if (PatchProxy.proxy(new Object[]{new Integer(index), new Byte(visibleToUser ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7395, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19563);
            return;
        }
        recyclerView.moveToPosition(index, visibleToUser);
        AppMethodBeat.o(19563);
    }

    /**
     * Returns the list view's own adapter each call. notifyObjectChanged, hasHiddenItems and
     * refresh all reach the items through this method.
     */
    public FooterRecyclerViewAdapter getAdapter() {
        AppMethodBeat.i(19564);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7396, new Class[0],
                FooterRecyclerViewAdapter.class);
        if (result.isSupported) {
            FooterRecyclerViewAdapter patched = (FooterRecyclerViewAdapter) result.result;
            AppMethodBeat.o(19564);
            return patched;
        }
        FooterRecyclerViewAdapter adapter = recyclerView.getCommonAdapter();
        AppMethodBeat.o(19564);
        return adapter;
    }

    /**
     * Looks the object up with List.indexOf on the adapter's view objects, so equality follows
     * equals. Only the first matching position is notified.
     */
    public void notifyObjectChanged(Object object) {
        AppMethodBeat.i(19565);
        if (PatchProxy.proxy(new Object[]{object}, this, redirectTarget, false, 7397, new Class[]{Object.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19565);
            return;
        }
        getAdapter().notifyItemChanged(getAdapter().getViewObjects().indexOf(object));
        AppMethodBeat.o(19565);
    }


    /**
     * Turns nested scrolling on or off on the inner list, not on this layout.
     */
    public void setRecyclerViewNestScrollEnabled(boolean isEnable) {
        AppMethodBeat.i(19567);
        if (PatchProxy.proxy(new Object[]{new Byte(isEnable ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7399, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19567);
            return;
        }
        recyclerView.setNestedScrollingEnabled(isEnable);
        AppMethodBeat.o(19567);
    }


    @Override
    public void setOverScrollMode(int mode) {
        AppMethodBeat.i(19568);
        if (PatchProxy.proxy(new Object[]{new Integer(mode)}, this, redirectTarget, false, 7400, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19568);
            return;
        }
        // May be called from the View constructor before the recycler view is inflated
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(mode);
        }
        AppMethodBeat.o(19568);
    }

    /**
     * Listeners accumulate on the inner list. Calling this twice with the same listener registers
     * it twice, since nothing here checks for duplicates.
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        AppMethodBeat.i(19569);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7401, new Class[]{RecyclerView.OnScrollListener.class},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19569);
            return;
        }
        recyclerView.addOnScrollListener(listener);
        AppMethodBeat.o(19569);
    }

    /**
     * Answered by the list view itself, so the value follows its layout manager's notion of a
     * fully visible item.
     */
    public int getFirstCompletelyVisibleItemPosition() {
        AppMethodBeat.i(19570);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7405, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(19570);
            return patched;
        }
        int position = recyclerView.getFirstCompletelyVisibleItemPosition();
        AppMethodBeat.o(19570);
        return position;
    }

    public int getLastCompletelyVisibleItemPosition() {
        AppMethodBeat.i(19571);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7406, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(19571);
            return patched;
        }
        int position = recyclerView.getLastCompletelyVisibleItemPosition();
        AppMethodBeat.o(19571);
        return position;
    }

    /**
     * The pair comes from the list view. Feeding it back into scrollToPositionWithOffset is the
     * natural way to restore a scroll spot.
     */
    public Pair<Integer, Integer> getTopPositionAndOffset() {
        AppMethodBeat.i(19572);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7408, new Class[0],
                Pair.class);
        if (result.isSupported) {
            Pair patched = (Pair) result.result;
            AppMethodBeat.o(19572);
            return patched;
        }
        Pair<Integer, Integer> topPositionAndOffset = recyclerView.getTopPositionAndOffset();
        AppMethodBeat.o(19572);
        return topPositionAndOffset;
    }

    public int getFirstVisibleItemPosition() {
        AppMethodBeat.i(19573);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7409, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(19573);
            return patched;
        }
        int position = recyclerView.getFirstVisibleItemPosition();
        AppMethodBeat.o(19573);
        return position;
    }

    /**
     * Forwards to moveToPositionWithOffset, so the offset is applied by the list view's own logic.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        AppMethodBeat.i(19574);
        if (PatchProxy.proxy(new Object[]{new Integer(position), new Integer(offset)}, this, redirectTarget, false, 7410, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19574);
            return;
        }
        recyclerView.moveToPositionWithOffset(position, offset);
        AppMethodBeat.o(19574);
    }

    public int getLastVisibleItemPosition() {
        AppMethodBeat.i(19575);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7411, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(19575);
            return patched;
        }
        int position = recyclerView.getLastVisibleItemPosition();
        AppMethodBeat.o(19575);
        return position;
    }

    // True when the visible range does not cover every adapter item
    public boolean hasHiddenItems() {
        AppMethodBeat.i(19576);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7412, new Class[0],
                Boolean.TYPE);
        if (result.isSupported) {
            boolean patched = (Boolean) result.result;
            AppMethodBeat.o(19576);
            return patched;
        }
        // Worked example: 20 items with rows 3 to 9 visible gives 9 - 3 + 1 = 7, which is less
        // than 20, so the result is true. With 7 items and rows 0 to 6 visible, 7 < 7 is false.
        int itemCount = getAdapter().getItemCount();
        int lastVisiblePosition = getLastVisibleItemPosition();
        int firstVisiblePosition = getFirstVisibleItemPosition();
        boolean hidden = lastVisiblePosition - firstVisiblePosition + 1 < itemCount;
        AppMethodBeat.o(19576);
        return hidden;
    }


    /**
     * Always stores the listener, even when the error view does not exist yet. setLoadingState and
     * later calls then attach it once the view is inflated.
     */
    public void setErrorViewClickListener(View.OnClickListener listener) {
        AppMethodBeat.i(19577);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7413, new Class[]{View.OnClickListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19577);
            return;
        }
        errorClickListener = listener;
        if (errorView != null) {
            // The wrapper captures the listener passed in, not the field. A null listener still
            // installs a handler, and that handler does nothing.
            errorView.setOnClickListener((android.view.View v)  -> {
                        AppMethodBeat.i(19602);
                        if (PatchProxy.proxy(new Object[]{listener, v}, null, redirectTarget, true, 7439, new Class[]{View.OnClickListener.class, View.class}, Void.TYPE).isSupported) {
                            AppMethodBeat.o(19602);
                            return;
                        }
                        // Clicks that ClickUtils.isFastClick reports as too quick are dropped,
                        // which keeps a retry from firing twice on a double tap.
                        if ((listener != null) && (!ClickUtils.isFastClick())) {
                            listener.onClick(v);
                        }
                        AppMethodBeat.o(19602);
                    }
            );
        }
        AppMethodBeat.o(19577);
    }


    /**
     * Exposes the inner refresh layout directly. Changes made through it bypass topToastEnabled,
     * which enableRefresh and disableRefresh keep in step.
     */
    public MaterialRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public CommonRecyclerViewEx getCommonRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns whatever layout manager the list view currently holds, which may change after
     * setLayoutType or setColumnNum.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        AppMethodBeat.i(19578);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7414, new Class[0],
                RecyclerView.LayoutManager.class);
        if (result.isSupported) {
            RecyclerView.LayoutManager patched = (RecyclerView.LayoutManager) result.result;
            AppMethodBeat.o(19578);
            return patched;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        AppMethodBeat.o(19578);
        return layoutManager;
    }

    /**
     * Mirrors setErrorViewClickListener for the empty view. The listener is stored first so
     * setLoadingState(3) can attach it after inflating the view.
     */
    public void setEmptyViewClickListener(View.OnClickListener listener) {
        AppMethodBeat.i(19579);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7415, new Class[]{View.OnClickListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19579);
            return;
        }
        emptyClickListener = listener;
        if (emptyView != null) {
            // As with the error view, the lambda closes over the argument and filters fast
            // repeated clicks through ClickUtils.isFastClick.
            emptyView.setOnClickListener((android.view.View v)  -> {
                        AppMethodBeat.i(19601);
                        if (PatchProxy.proxy(new Object[]{listener, v}, null, redirectTarget, true, 7438, new Class[]{View.OnClickListener.class, android.view.View.class}, Void.TYPE).isSupported) {
                            AppMethodBeat.o(19601);
                            return;
                        }
                        if ((listener != null) && (!ClickUtils.isFastClick())) {
                            listener.onClick(v);
                        }
                        AppMethodBeat.o(19601);
                    }
            );
        }
        AppMethodBeat.o(19579);
    }


    /**
     * A value of -1 means keep the current layout. The call must come before the empty state is
     * first shown, because a ViewStub inflates only once and ignores later resource changes.
     */
    public void setEmptyView(int layoutId) {
        AppMethodBeat.i(19580);
        if (PatchProxy.proxy(new Object[]{new Integer(layoutId)}, this, redirectTarget, false, 7416, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19580);
            return;
        }
        if ((emptyViewStub != null) && (layoutId != -1)) {
            emptyViewStub.setLayoutResource(layoutId);
        }
        AppMethodBeat.o(19580);
    }

    public ViewStub getEmptyViewStub() {
        return emptyViewStub;
    }

    /**
     * Same rules as setEmptyView: -1 is ignored, and the call must come before the first inflation
     * of the error slot.
     */
    public void setErrorView(int layoutId) {
        AppMethodBeat.i(19581);
        if (PatchProxy.proxy(new Object[]{new Integer(layoutId)}, this, redirectTarget, false, 7417, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19581);
            return;
        }
        if ((errorViewStub != null) && (layoutId != -1)) {
            errorViewStub.setLayoutResource(layoutId);
        }
        AppMethodBeat.o(19581);
    }

    public ViewStub getErrorViewStub() {
        return errorViewStub;
    }

    /**
     * Returns the delegate's current index. Example: setLoadingState(2) with items already listed
     * shows slot 1, so this method then returns 1, not 2.
     */
    public int getViewState() {
        AppMethodBeat.i(19582);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7418, new Class[0],
                Integer.TYPE);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(19582);
            return patched;
        }
        int state = loadingStateDelegate.getCurrentIndex();
        AppMethodBeat.o(19582);
        return state;
    }


    /**
     * Replaces the loading mask with a caller-supplied view and registers it as delegate slot 0.
     */
    public void setLoadingLayout(View layout) {
        AppMethodBeat.i(19583);
        if (PatchProxy.proxy(new Object[]{layout}, this, redirectTarget, false, 7419, new Class[]{View.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19583);
            return;
        }
        // Detaches the previous mask from whatever parent holds it, which may be a view inside the
        // inflated layout and not this layout. Without this step the old mask would stay on screen
        // beside the new one.
        if ((loadingLayout != null) && (loadingLayout.getParent() != null)) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
        loadingLayout = layout;
        // The new view must not already have a parent, or addView throws. It is added as the last
        // child and fills both axes, so it draws above the list.
        addView(loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The delegate is null only when initView's body was skipped by the redirect. In that case
        // the new view is added but not tracked as a slot.
        if (loadingStateDelegate != null) {
            loadingStateDelegate.setView(0, loadingLayout);
        }
        AppMethodBeat.o(19583);
    }

    /** Redraws every row from the adapter's current view objects. */
    public void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * A null param changes nothing. Otherwise the appearance is set first, then refresh on or off,
     * then load-more, and auto-refresh comes last so it sees the flag just set.
     */
    public void setRefreshLayoutParam(RefreshLayoutParams param) {
        AppMethodBeat.i(19584);
        if (PatchProxy.proxy(new Object[]{param}, this, redirectTarget, false, 7420, new Class[]{RefreshLayoutParams.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19584);
            return;
        }
        if (param != null) {
            refreshLayout.setIsOverLay(param.isOverLay());
            refreshLayout.setProgressColors(param.getProgressColors());
            refreshLayout.setShowProgressBg(param.isShowProgressBg());
            refreshLayout.setProgressSize(param.getProgressSize());
            // A null Boolean leaves refresh as it was. Either branch also changes topToastEnabled,
            // through enableRefresh or disableRefresh.
            if (param.getRefreshEnabled() != null) {
                if (param.getRefreshEnabled()) {
                    enableRefresh();
                } else {
                    disableRefresh();
                }
            }
            if (param.getLoadMoreEnabled() != null) {
                setFooterEnable(param.getLoadMoreEnabled());
            }
            // Because this runs after the enable step, refreshEnabled false with autoRefresh true
            // ends with the spinner hidden, since setRefreshing(true) is gated by the cleared
            // flag.
            if (param.isAutoRefresh()) {
                setRefreshing(true);
            }
        }
        AppMethodBeat.o(19584);
    }

    /**
     * Passes the image array unchanged to the refresh layout's progress drawing.
     */
    public void setRefreshLayoutImage(Integer[] images) {
        AppMethodBeat.i(19585);
        if (PatchProxy.proxy(new Object[]{images}, this, redirectTarget, false, 7421, new Class[]{Integer[].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19585);
            return;
        }
        refreshLayout.setProgressImage(images);
        AppMethodBeat.o(19585);
    }

    /**
     * Passes the text array unchanged to the refresh layout.
     */
    public void setRefreshLayoutTextRes(String[] pulling) {
        AppMethodBeat.i(19586);
        if (PatchProxy.proxy(new Object[]{pulling}, this, redirectTarget, false, 7422, new Class[]{String[].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19586);
            return;
        }
        refreshLayout.setProgressTextRes(pulling);
        AppMethodBeat.o(19586);
    }

    /**
     * Asks the delegate to hide its default view. It does not touch the refresh spinner or the
     * stored error and empty views.
     */
    public void resetLoadingState() {
        AppMethodBeat.i(19587);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7423, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19587);
            return;
        }
        loadingStateDelegate.hideDefaultView();
        AppMethodBeat.o(19587);
    }

    /**
     * Matching is done by findItem on the list view. This class adds no lookup of its own.
     */
    public ViewObject getViewObject(Object o) {
        AppMethodBeat.i(19588);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, redirectTarget, false, 7425, new Class[]{Object.class},
                ViewObject.class);
        if (result.isSupported) {
            ViewObject patched = (ViewObject) result.result;
            AppMethodBeat.o(19588);
            return patched;
        }
        ViewObject viewObject = recyclerView.findItem(o);
        AppMethodBeat.o(19588);
        return viewObject;
    }

    /**
     * The footer listener, load-more listener and load-before listener are each handed to the list
     * view, which fires them.
     */
    public void setFooterListener(LoadMoreFooterView.FooterListener listener) {
        AppMethodBeat.i(19589);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7426, new Class[]{LoadMoreFooterView.FooterListener.class},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19589);
            return;
        }
        recyclerView.setFooterListener(listener);
        AppMethodBeat.o(19589);
    }

    /**
     * Returns the list view's footer instance. Its state is also driven by showFooter, hideFooter,
     * setFooterEnable and setFooterVisibility.
     */
    public LoadMoreFooterView getFooterView() {
        AppMethodBeat.i(19590);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7427, new Class[0],
                LoadMoreFooterView.class);
        if (result.isSupported) {
            LoadMoreFooterView patched = (LoadMoreFooterView) result.result;
            AppMethodBeat.o(19590);
            return patched;
        }
        LoadMoreFooterView footerView = recyclerView.getFooterView();
        AppMethodBeat.o(19590);
        return footerView;
    }


    public void setOnLoadMoreListener(LoadMoreListener listener) {
        AppMethodBeat.i(19591);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7428, new Class[]{LoadMoreListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19591);
            return;
        }
        recyclerView.setOnLoadMoreListener(listener);
        AppMethodBeat.o(19591);
    }

    public void setOnLoadBeforeListener(OnLoadBeforeListener listener) {
        AppMethodBeat.i(19592);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7429, new Class[]{OnLoadBeforeListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19592);
            return;
        }
        recyclerView.setOnLoadBeforeListener(listener);
        AppMethodBeat.o(19592);
    }

    /**
     * Also reached from setRefreshLayoutParam when getLoadMoreEnabled is non-null.
     */
    public void setFooterEnable(boolean enable) {
        AppMethodBeat.i(19593);
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7430, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19593);
            return;
        }
        recyclerView.setFooterEnable(enable);
        AppMethodBeat.o(19593);
    }

    /**
     * Differs from setFooterEnable in being a separate switch forwarded to the list view, which
     * defines how the two combine.
     */
    public void setFooterVisibility(boolean visible) {
        AppMethodBeat.i(19594);
        if (PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : (byte) 0)}, this, redirectTarget, false, 7431, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19594);
            return;
        }
        recyclerView.setFooterVisibility(visible);
        AppMethodBeat.o(19594);
    }


    // State 2 is the error state, 3 the empty state; with data already listed a top toast is shown instead
    public void setLoadingState(int state) {
        AppMethodBeat.i(19595);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, redirectTarget, false, 7432, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19595);
            return;
        }
        // When the list already holds items, the user keeps the list: a network-error toast is
        // shown and the delegate moves to slot 1.
        if (state == 2) {
            if (recyclerView.getList().size() > 0) {
                showTopToast(getContext().getString(R.string.toast_net_error));
                loadingStateDelegate.showView(1);
            } else {
                // Keeps the view returned by showView so later listener calls can reach it. The
                // tips text is reset to the standard network message on each error.
                errorView = loadingStateDelegate.showView(state);
                TextView netTipsTv = errorView.findViewById(R.id.tv_error_tips);
                if (netTipsTv != null) {
                    netTipsTv.setText(R.string.network_error_tips);
                }
                // Reattaches the stored listener, because the error view may have just been
                // inflated from the stub.
                setErrorViewClickListener(errorClickListener);
            }
        } else if (state == 3) {
            // Example: 5 items listed and reloadStatus false gives an empty-data toast and slot 1.
            // With 0 items, or with reloadStatus true, the empty view is shown instead.
            if ((recyclerView.getList().size() == 0) || reloadStatus) {
                emptyView = loadingStateDelegate.showView(state);
                setEmptyViewClickListener(emptyClickListener);
            } else {
                showTopToast(getContext().getString(R.string.toast_empty_data));
                loadingStateDelegate.showView(1);
            }
        } else {
            loadingStateDelegate.showView(state);
        }
        // Any state other than 0 ends the spinner, including the toast branches that fall back to
        // slot 1.
        if (state != 0) {
            setRefreshing(false);
        }
        AppMethodBeat.o(19595);
    }

    /**
     * Always shows the error slot, even when items are listed. The error layout must contain both
     * tv_error_tips and tv_refresh_btn, because neither lookup is null-checked.
     */
    public void setCustomFailedState(String errorTip) {
        AppMethodBeat.i(19596);
        if (PatchProxy.proxy(new Object[]{errorTip}, this, redirectTarget, false, 7433, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19596);
            return;
        }
        errorView = loadingStateDelegate.showView(2);
        TextView errorTipsTv = errorView.findViewById(R.id.tv_error_tips);
        TextView errorRefreshTv = errorView.findViewById(R.id.tv_refresh_btn);
        errorTipsTv.setText(errorTip);
        // Attaches the stored listener to the refresh button directly, without the fast-click
        // filter, and it is not wrapped like the one in setErrorViewClickListener.
        errorRefreshTv.setOnClickListener(errorClickListener);
        AppMethodBeat.o(19596);
    }

    public View getEmptyLayout() {
        return emptyView;
    }

    /**
     * Null-checked because refreshLayout stays null if initView's body was skipped. A null
     * listener is passed through unchanged.
     */
    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        AppMethodBeat.i(19597);
        if (PatchProxy.proxy(new Object[]{listener}, this, redirectTarget, false, 7434, new Class[]{MaterialRefreshListener.class},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(19597);
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setMaterialRefreshListener(listener);
        }
        AppMethodBeat.o(19597);
    }

    /**
     * Acts only when this layout has exactly one child. Adding a view through setLoadingLayout
     * raises the child count by one, after which this call changes nothing.
     */
    public void setContentVisibility(int visibility) {
        AppMethodBeat.i(19598);
        if (PatchProxy.proxy(new Object[]{new Integer(visibility)}, this, redirectTarget, false, 7435, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19598);
            return;
        }
        if (getChildCount() == 1) {
            getChildAt(0).setVisibility(visibility);
        }
        AppMethodBeat.o(19598);
    }

    /**
     * Stops the inner list's fling or smooth scroll. It does not affect the refresh gesture.
     */
    public void stopScrolling() {
        AppMethodBeat.i(19599);
        if (PatchProxy.proxy(new Object[0], this, redirectTarget, false, 7436, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19599);
            return;
        }
        recyclerView.stopScroll();
        AppMethodBeat.o(19599);
    }

    /**
     * Uses adapter positions, so the result is null when no holder is currently bound at that
     * position.
     */
    public RecyclerView.ViewHolder findViewHolderAt(int position) {
        AppMethodBeat.i(19600);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, redirectTarget, false, 7437, new Class[]{Integer.TYPE},
                RecyclerView.ViewHolder.class);
        if (result.isSupported) {
            RecyclerView.ViewHolder patched = (RecyclerView.ViewHolder) result.result;
            AppMethodBeat.o(19600);
            return patched;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        AppMethodBeat.o(19600);
        return holder;
    }

    public void setTopToastEnable(boolean enable) {
    }
}
