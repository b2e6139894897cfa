/*
 * A RecyclerView that, when its layout manager is a LinearLayoutManager, intercepts a drag only
 * when it runs along an axis the list can scroll and exceeds the touch slop, so nested scrolling
 * parents or children can take the other drags. DOWN and POINTER_DOWN record the tracked pointer
 * and its start point, MOVE measures the drag from that point, and every other action goes
 * straight to RecyclerView. An optional rule changes the decision while the first item is fully
 * visible, and a flag can bypass the custom logic entirely.
 */
package com.galbelix.commonres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 可按拖动方向控制是否拦截触摸事件的RecyclerView，用于RecyclerView嵌套
 */
public class InterceptRecyclerView extends RecyclerView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private int lastTouchX;
    private int lastTouchY;
    private int activePointerId = -1;
    private boolean disallowIntercept = false;
    private boolean useDefaultInterceptTouchEvent = false;
    /**
     * setScrollingTouchSlop keeps this equal to the slop RecyclerView itself uses.
     */
    private int touchSlop;

    public InterceptRecyclerView(Context context) {
        this(context, null);
    }

    public InterceptRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppMethodBeat.i(18814);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        AppMethodBeat.o(18814);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        AppMethodBeat.i(18815);
        if (PatchProxy.proxy(new Object[]{new Integer(slopConstant)}, this, changeQuickRedirect, false, 6433, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18815);
            return;
        }
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other constant leaves touchSlop at its previous value.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = vc.getScaledPagingTouchSlop();
                break;
            default:
        }
        AppMethodBeat.o(18815);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppMethodBeat.i(18816);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ev}, this, changeQuickRedirect, false, 6434, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean booleanValue = (boolean) proxyResult.result;
            AppMethodBeat.o(18816);
            return booleanValue;
        }
        if (useDefaultInterceptTouchEvent) {
            boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            AppMethodBeat.o(18816);
            return onInterceptTouchEvent;
        }
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel; for example, 10.6 becomes 11.
                lastTouchX = (int) (ev.getX() + 0.5f);
                lastTouchY = (int) (ev.getY() + 0.5f);

                // RecyclerView still receives the DOWN, so its own tracking stays in step for the
                // later MOVE calls to super.
                boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
                AppMethodBeat.o(18816);
                return onInterceptTouchEvent;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer becomes the tracked one, and its position becomes the new
                // start point.
                activePointerId = ev.getPointerId(actionIndex);
                lastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
                lastTouchY = (int) (ev.getY(actionIndex) + 0.5f);

                onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
                AppMethodBeat.o(18816);
                return onInterceptTouchEvent;

            case MotionEvent.ACTION_MOVE:
                //Active pointer not found
                final int index = ev.findPointerIndex(activePointerId);
                // index is negative when the tracked pointer is not part of this event; the move
                // is then not intercepted, and RecyclerView is not consulted.
                if (index < 0) {
                    AppMethodBeat.o(18816);
                    return false;
                }

                final int x = (int) (ev.getX(index) + 0.5f);
                final int y = (int) (ev.getY(index) + 0.5f);
                // Once RecyclerView is already dragging, its own logic decides, so a scroll in
                // progress is not cut off.
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
                    AppMethodBeat.o(18816);
                    return onInterceptTouchEvent;
                }

                //To find out which direction user is dragging to
                final int dx = x - lastTouchX;
                // Start points are set only on DOWN and POINTER_DOWN, so dx and dy are the total
                // drag since then, not the step since the last MOVE.
                final int dy = y - lastTouchY;

                int firstVisibleItem = 0;
                // With any other layout manager, isTouch stays true and RecyclerView decides
                // alone.
                boolean isTouch = true;
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager xLayoutManager = (LinearLayoutManager) getLayoutManager();
                    firstVisibleItem = xLayoutManager.findFirstCompletelyVisibleItemPosition();

                    boolean canScollHorizontal = getLayoutManager().canScrollHorizontally();
                    boolean canScollVertical = getLayoutManager().canScrollVertically();

                    // Example for a horizontal-only list with a slop of 8: dx 20 with dy 5 is
                    // intercepted, while dx 20 with dy 30 is not, which leaves the vertical drag
                    // to a parent. When both axes can scroll, the size comparison is skipped.
                    if (canScollHorizontal
                            && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScollVertical)) {
                        isTouch = true;
                    } else {
                        isTouch = false;
                    }

                    if (canScollVertical
                            && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScollHorizontal)) {
                        isTouch = true;
                    }

                    // With the rule on and item 0 fully visible, only an upward or leftward drag
                    // on a scrollable axis is intercepted, with no slop check; a downward drag of
                    // 30 on a vertical list is left to the parent. When no item is fully visible,
                    // the position is -1 and the rule does not apply.
                    if (disallowIntercept && firstVisibleItem == 0) {
                        if ((dy < 0 && canScollVertical) || (dx < 0 && canScollHorizontal)) {
                            isTouch = true;
                        } else {
                            isTouch = false;
                        }
                    }
                }

                // When isTouch is false, super is not called, so RecyclerView sees no intercept
                // call for that move.
                boolean result = isTouch && super.onInterceptTouchEvent(ev);
                AppMethodBeat.o(18816);
                return result;
        }

        // UP, CANCEL, POINTER_UP and any other action go to RecyclerView unchanged.
        boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        AppMethodBeat.o(18816);
        return onInterceptTouchEvent;
    }

    /**
     * 为true时直接使用RecyclerView默认的onInterceptTouchEvent
     */
    public void setUseDefaultInterceptTouchEvent(boolean use) {
        useDefaultInterceptTouchEvent = use;
    }

    /**
     * @param dis true 第一项完全可见时只在向上或向左拖动时拦截事件
     */
    public void setDisallowInterceptTouchEvent(boolean dis) {
        disallowIntercept = dis;
    }
}
