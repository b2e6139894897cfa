/*
 * Wraps one FooterRecyclerViewAdapter, created at construction, in a RecyclerView whose layout
 * manager is picked by an integer code, then scrolls, reports visible positions and looks up items
 * through whichever manager is current. Construction always creates and attaches the adapter and
 * registers an observer that relays its change events. The layout manager exists only after
 * setLayoutManager(int) runs, so setSpanCount and setOnLayoutCompleteListener must come before it
 * to take effect, and the scroll and position methods rely on it having run. Each non-trivial
 * method first asks PatchProxy whether a patch handles the call and, if so, returns early or
 * returns the patch's result. Touch handling can be switched off with setTouchable.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.widget.InterceptRecyclerView;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.galbelix.feedlist.view.CustomLinearLayoutManager;
import com.galbelix.feedlist.view.ViewPagerLayoutManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonRecyclerView extends InterceptRecyclerView {
    /**
     * Static, so the single patch handle passed to every PatchProxy call here is shared by all
     * instances.
     */
    public static ChangeQuickRedirect redirect;
    private FooterRecyclerViewAdapter adapter;
    private MultiColumnDecoration columnDecoration;
    /**
     * Read only when setLayoutManager(0) builds the grid manager and its decoration; changing it
     * afterwards does not alter a layout already in place.
     */
    private int spanCount;
    /**
     * Null until setLayoutManager(int) runs; moveToPosition, moveToPositionWithOffset, getViewAt
     * and the visible-position getters all dereference it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Receives every adapter event relayed by the observer registered in setup; the copy-on-write
     * list can be changed while a relay loop walks it without a ConcurrentModificationException.
     */
    private List<RecyclerView.AdapterDataObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Passed into the grid and custom linear managers when they are constructed, so a listener set
     * after setLayoutManager(int) does not reach the current manager.
     */
    private LayoutCompletedListener layoutCompleteListener;
    //标识是否可交互
    private int touchable = 1;

    public CommonRecyclerView(Context context) {
        this(context, null);

    }

    public CommonRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so setup runs once per instance whichever constructor is
     * used.
     */
    public CommonRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {
        if (PatchProxy.proxy(new Object[0], this, redirect, false, 7440, new Class[0], Void.TYPE).isSupported)
            return;

        // The adapter gets a reference back to this view and is attached immediately, so it exists
        // from construction on, independent of any layout manager.
        adapter = new FooterRecyclerViewAdapter(this);
        setAdapter(adapter);
        // Default of one column, used if setLayoutManager(0) is called without an earlier
        // setSpanCount.
        setSpanCount(1);

        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
//            禁用notifyItemChanged时的动画
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Relays each adapter event to every entry in observers, walking from the last index down
        // to 0, so the most recently added observer hears it first.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public static ChangeQuickRedirect redirect;

            @Override
            public void onChanged() {
                if (PatchProxy.proxy(new Object[0], this, redirect, false, 7456, new Class[0], Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onChanged();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (PatchProxy.proxy(new Object[]{positionStart, itemCount}, this, redirect, false, 7457, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onItemRangeChanged(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (PatchProxy.proxy(new Object[]{positionStart, itemCount, payload}, this, redirect, false, 7458, new Class[]{Integer.TYPE, Integer.TYPE, Object.class}, Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (PatchProxy.proxy(new Object[]{positionStart, itemCount}, this, redirect, false, 7459, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (PatchProxy.proxy(new Object[]{positionStart, itemCount}, this, redirect, false, 7460, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onItemRangeRemoved(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (PatchProxy.proxy(new Object[]{fromPosition, toPosition, itemCount}, this, redirect, false, 7461, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
                    return;

                for (int i = observers.size() - 1; i >= 0; i--) {
                    observers.get(i).onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            }
        });

    }

    // 移动到指定位置，isSmooth 为 true 时平滑滚动
    public void moveToPosition(int position, boolean isSmooth) {
        if (PatchProxy.proxy(new Object[]{position, isSmooth ? (byte) 1 : (byte) 0}, this, redirect, false, 7441, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported)
            return;
        // The immediate branch pins the item's top edge to the top of the list; the smooth branch
        // leaves the scrolling to the current layout manager's smooth scroller.
        if (isSmooth)
            smoothScrollToPosition(position);
        else {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void moveToPositionWithOffset(int position, int offset) {
        if (PatchProxy.proxy(new Object[]{position, offset}, this, redirect, false, 7442, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported)
            return;

        // offset is the pixel distance from the list's top to the item's top; feeding it the pair
        // from getTopPositionAndOffset restores a saved scroll state.
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setLayoutManager(int layoutManagerType) {
        if (PatchProxy.proxy(new Object[]{layoutManagerType}, this, redirect, false, 7443, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
            return;

        // Codes: 0 is the multi-column grid with its decoration, 1 and any unknown code the custom
        // linear manager, 2 the slow-scroll linear manager, 3 ViewPagerLayoutManager.
        switch (layoutManagerType) {
            case 0:
//                增加多列的ItemDecoration
                if (columnDecoration != null) {
                    removeItemDecoration(columnDecoration);
                }
                layoutManager = new MultiColumnGridLayoutManager(getContext(), spanCount, adapter, layoutCompleteListener);
                columnDecoration = new MultiColumnDecoration(adapter, spanCount);
                addItemDecoration(columnDecoration);
                break;

            case 1:
                layoutManager = new CustomLinearLayoutManager(getContext(), layoutCompleteListener);
                break;
            case 2:
                layoutManager = new SlowScrollLinearLayoutManager(getContext());
                break;
            case 3: {
                layoutManager = new ViewPagerLayoutManager(getContext());
                break;
            }
            default:
                layoutManager = new CustomLinearLayoutManager(getContext(), layoutCompleteListener);
                break;
        }
        layoutManager.setSmoothScrollbarEnabled(true);
        // Calls RecyclerView's setLayoutManager(LayoutManager) overload, not this int method, so
        // there is no recursion.
        setLayoutManager(layoutManager);

    }

    public List<ViewObject> getList() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7444, new Class[0], List.class);
        if (result.isSupported) {
            return (List) result.result;
        } else {
            return adapter.getViewObjects();
        }

    }

    public FooterRecyclerViewAdapter getCommonAdapter() {
        return adapter;
    }

    public int getFirstCompletelyVisibleItemPosition() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7445, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is fully visible,
        // for example an empty list or an item taller than the viewport.
        return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
    }

    public View getViewAt(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{position}, this, redirect, false, 7446, new Class[]{Integer.TYPE}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // Only views currently laid out can be found, so positions scrolled out of view yield
        // null.
        return layoutManager.findViewByPosition(position);
    }

    public int getLastCompletelyVisibleItemPosition() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7447, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
    }

    public int getFirstVisibleItemPosition() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7448, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7449, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

    }

    public Pair<Integer, Integer> getTopPositionAndOffset() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, 7450, new Class[0], Pair.class);
        if (result.isSupported) {
            return (Pair) result.result;
        }
        // Example: if item 5 is first visible and scrolled 40 px above the top, the pair is (5,
        // -40), and moveToPositionWithOffset(5, -40) puts it back. With nothing visible the
        // position is -1, no view is found and offset stays 0.
        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        int offset = 0;
        if (view != null) {
            offset = view.getTop();
        }
        return new Pair<>(position, offset);
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        if (PatchProxy.proxy(new Object[]{footerView}, this, redirect, false, 7451, new Class[]{LoadMoreFooterView.class}, Void.TYPE).isSupported)
            return;

        adapter.setFooterView(footerView);
    }

    public ViewObject findItem(Object data) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data}, this, redirect, false, 7454, new Class[]{Object.class}, ViewObject.class);
        if (result.isSupported) {
            return (ViewObject) result.result;
        }
        // Linear scan that returns the first item whose data equals the argument, so with
        // duplicates the earliest wins, and null when nothing matches; equals is called on each
        // item's data, not on the argument.
        List<ViewObject> items = getList();
        for (ViewObject item : items) {
            if (item.getData().equals(data)) {
                return item;
            }
        }
        return null;
    }

    public void setOnLayoutCompleteListener(LayoutCompletedListener onLayoutCompleteListener) {
        this.layoutCompleteListener = onLayoutCompleteListener;
    }

    public void setTouchable(boolean isTouchable) {
        // Stored as 1 or 0 and read only by onTouchEvent.
        this.touchable = isTouchable ? 1 : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{e}, this, redirect, false, 7455, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        } else {

            // While disabled, the event is reported as consumed without calling super, so this
            // view's own scrolling and flinging do not react to it.
            if (touchable == 0) {
                return true;
            }
            boolean result = super.onTouchEvent(e);
            return result;
        }
    }
}
