/*
 * Turns a LinearLayoutManager into a one-item-per-page pager: a PagerSnapHelper snaps each scroll
 * to a single child, and page events go to a PageChangeListener. Each scroll call stores its delta
 * in lastScrollDelta before delegating, and the child-detach callback reads that sign to tell
 * whether the pager moved forward or back. When scrolling goes idle, the snapped view's adapter
 * position is reported along with whether it is the final item. Horizontal swipes past either end
 * also signal an edge listener, throttled by a shared timestamp. The snap helper and the attach
 * listener are hooked up on window attach and removed on detach.
 */
package com.galbelix.feedlist.view;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 分页显示，支持滑动
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    // Robust hot-fix redirect hook
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created in the constructor, bound to the RecyclerView in attachSnapHelper and released with
     * a null target in detachSnapHelper.
     */
    private PagerSnapHelper snapHelper;
    /**
     * Registered on the RecyclerView only while it is attached to a window; it reads pageListener
     * and lastScrollDelta when each event fires, so a later setPageListener call takes effect at
     * once.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    private PageChangeListener pageListener;
    /**
     * Holds the last dx or dy passed to a scroll method and starts at 0; any value of 0 or more
     * counts as forward when a child detaches.
     */
    private int lastScrollDelta; // 上次滚动偏移量

    public ViewPagerLayoutManager(Context context) {
        super(context);
        AppMethodBeat.i(20096);

        childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onChildViewAttachedToWindow(View view) {
                AppMethodBeat.i(20106);
                // When the patch hook reports that it handled the call, the method returns at
                // once; every exit path closes the AppMethodBeat.i id it opened with the matching
                // AppMethodBeat.o.
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8025, new Class[]{View.class}, void.class).isSupported) {
                    AppMethodBeat.o(20106);
                    return;
                }
                // Fires whenever a child attaches while it is the only child in the layout.
                if (pageListener != null && getChildCount() == 1) {
                    pageListener.onFirstChildAttached();
                }
                AppMethodBeat.o(20106);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                AppMethodBeat.i(20107);
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8026, new Class[]{View.class}, void.class).isSupported) {
                    AppMethodBeat.o(20107);
                    return;
                }
                // A zero delta also counts as forward, so a detach before any scroll reports next
                // as true. Example: dy = -120 while scrolling back gives onPageDetached(false,
                // position).
                if (lastScrollDelta >= 0) {
                    if (pageListener != null) {
                        pageListener.onPageDetached(true, getPosition(view));
                    }
                } else {
                    if (pageListener != null) {
                        pageListener.onPageDetached(false, getPosition(view));
                    }
                }
                AppMethodBeat.o(20107);
            }
        };

        // attachSnapHelper dereferences snapHelper, so it must be created here before any window
        // attach.
        initSnapHelper();
        AppMethodBeat.o(20096);
    }

    private void initSnapHelper() {
        AppMethodBeat.i(20097);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8016, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(20097);
            return;
        }
        snapHelper = new PagerSnapHelper();
        AppMethodBeat.o(20097);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        AppMethodBeat.i(20098);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8017, new Class[]{RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(20098);
            return;
        }
        super.onAttachedToWindow(view);
        // Hooks snapping and child-attach events to the RecyclerView on each window attach;
        // onDetachedFromWindow undoes both.
        attachSnapHelper(view);
        AppMethodBeat.o(20098);
    }

    public void attachSnapHelper(RecyclerView view) {
        AppMethodBeat.i(20099);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8018, new Class[]{RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(20099);
            return;
        }
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childAttachListener);
        AppMethodBeat.o(20099);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        AppMethodBeat.i(20100);
        if (PatchProxy.proxy(new Object[]{view, recycler}, this, changeQuickRedirect, false, 8019,
                new Class[]{RecyclerView.class, RecyclerView.Recycler.class}, void.class).isSupported) {
            AppMethodBeat.o(20100);
            return;
        }
        super.onDetachedFromWindow(view, recycler);
        detachSnapHelper(view);
        AppMethodBeat.o(20100);
    }

    public void detachSnapHelper(RecyclerView view) {
        AppMethodBeat.i(20101);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8020, new Class[]{RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(20101);
            return;
        }
        // A null target makes the snap helper let go of its current RecyclerView.
        snapHelper.attachToRecyclerView(null);
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        AppMethodBeat.o(20101);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20102);
        if (PatchProxy.proxy(new Object[]{recycler, state}, this, changeQuickRedirect, false, 8021,
                new Class[]{RecyclerView.Recycler.class, RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(20102);
            return;
        }
        // Delegates only; the patch check above is the sole addition.
        super.onLayoutChildren(recycler, state);
        AppMethodBeat.o(20102);
    }

    @Override
    public void onScrollStateChanged(int state) {
        AppMethodBeat.i(20103);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 8022, new Class[]{int.class}, void.class).isSupported) {
            AppMethodBeat.o(20103);
            return;
        }
        // Reports only once scrolling stops and the snap helper has settled the page; drags and
        // flings in progress report nothing.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            //表示停止滑动状态
            View button = snapHelper.findSnapView(this);
            if (button != null) {
                int pos = getPosition(button);
                if (pageListener != null) {
                    // last is true only for the final adapter item: with 5 items, settling on
                    // position 4 gives onPageSettled(4, true) and position 3 gives (3, false).
                    pageListener.onPageSettled(pos, pos == getItemCount() - 1);
                }
            }
        }
        AppMethodBeat.o(20103);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20104);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(dy), recycler, state}, this, changeQuickRedirect, false, 8023,
                new Class[]{int.class, RecyclerView.Recycler.class, RecyclerView.State.class}, int.class);
        if (result.isSupported) {
            // The boxed Integer from a patched implementation replaces the real scroll result.
            int intValue = (Integer) result.result;
            AppMethodBeat.o(20104);
            return intValue;
        }
        // Stored before super so that detach callbacks fired while super recycles off-screen
        // children see this scroll's direction.
        lastScrollDelta = dy;
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        AppMethodBeat.o(20104);
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20105);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(dx), recycler, state}, this, changeQuickRedirect, false, 8024,
                new Class[]{int.class, RecyclerView.Recycler.class, RecyclerView.State.class}, int.class);
        if (result.isSupported) {
            int intValue = (Integer) result.result;
            AppMethodBeat.o(20105);
            return intValue;
        }
        // Recorded before the edge checks and super, as in scrollVerticallyBy.
        lastScrollDelta = dx;
        // Edge checks run only for a non-zero dx, with an edge listener set, and more than 400 ms
        // after the previous check.
        if (dx != 0 && edgeListener != null && SystemClock.elapsedRealtime() - lastScrollTime > 400) {
            // A swipe of more than 30 px back at the first item calls onHide, and more than 30 px
            // forward at the last item calls onRetry. Example: first visible 0 and dx = -45 calls
            // onHide; dx = -20 calls neither.
            if (findFirstVisibleItemPosition() == 0 && dx < -30) {
                edgeListener.onHide();
            } else if (findLastVisibleItemPosition() == state.getItemCount() - 1 && dx > 30) {
                edgeListener.onRetry();
            }
            // The timestamp resets whenever the checks run, even when neither callback fires, so
            // the dx = -20 case still starts a new 400 ms window.
            lastScrollTime = SystemClock.elapsedRealtime();
        }

        // Delegates whatever the edge checks did; the returned distance is what the base class
        // actually scrolled.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        AppMethodBeat.o(20105);
        return scrolled;
    }

    /**
     * Static, so one 400 ms throttle window is shared by every instance of this class; it starts
     * at 0.
     */
    private static long lastScrollTime;

    /**
     * May be null; each callback site checks for null before use.
     */
    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Null by default, and while null the edge checks in scrollHorizontallyBy are skipped.
     */
    private FeedViewCallback edgeListener;

    public void setEdgeListener(FeedViewCallback edgeListener) {
        this.edgeListener = edgeListener;
    }
}
