/*
 * Turns a downward drag, made while targetView is at its top, into pull callbacks for a subclass.
 * Plain touches are claimed in onInterceptTouchEvent once they pass touchSlop; onTouchEvent then
 * reports progress from the down point and a release on up or cancel. Nested scrolls take a second
 * route: unconsumed downward scroll adds to pullDistance, upward scroll first takes it back, and
 * the end of the scroll releases it. nestedScrollActive keeps the touch route off meanwhile,
 * refreshing blocks new pulls, and childHelper passes leftover scroll and flings on to this view's
 * own nested-scrolling parent.
 */
package com.galbelix.feedlist.materialrefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public abstract class MaterialRefreshNestScrolling extends FrameLayout implements NestedScrollingChild, NestedScrollingParent {

    public static ChangeQuickRedirect changeRedirect;
    NestedScrollingChildHelper childHelper;
    NestedScrollingParentHelper parentHelper;
    /**
     * Never assigned in this class; canChildScrollDown and requestDisallowInterceptTouchEvent both
     * read it to decide whether a pull may start.
     */
    public View targetView;
    /**
     * Touch-route coordinates: downX and downY are recorded on ACTION_DOWN in
     * onInterceptTouchEvent, and currentY follows each move, so touch progress is measured from
     * the down point.
     */
    private float downX;
    private float downY;
    private float currentY;
    /**
     * Pixel distance a finger must move vertically before a drag counts as a pull; it is read from
     * ViewConfiguration in initialize.
     */
    private float touchSlop;
    /**
     * Nested-route pull in pixels. It grows with unconsumed downward scroll and shrinks with
     * upward pre-scroll, but never below 0, and it is reset when a nested scroll is accepted and
     * when it stops.
     */
    private float pullDistance;
    /**
     * True between onNestedScrollAccepted and onStopNestedScroll; both touch handlers return false
     * during that time, so one drag is not counted on both routes.
     */
    private boolean nestedScrollActive;
    /**
     * Turns off both the touch and nested routes; only an ACTION_DOWN reaching
     * onInterceptTouchEvent clears it.
     */
    private boolean touchBlocked;
    /**
     * While true, no pull starts on either route, and onTouchEvent hands events to FrameLayout.
     */
    protected boolean refreshing;

    /**
     * Scratch arrays reused on every nested step to avoid allocating. preScrollConsumed receives
     * what the outer parent used, and offsetInWindow receives how far that parent moved this view.
     */
    private final int[] preScrollConsumed = new int[2];
    private final int[] offsetInWindow = new int[2];

    public MaterialRefreshNestScrolling(Context context) {
        this(context, null);
    }

    public MaterialRefreshNestScrolling(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshNestScrolling(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Each method first asks PatchProxy with the shared changeRedirect; when the result
        // reports isSupported, that result is returned and the method body is skipped.
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7910, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // In layout previews setup stops here, so the helpers stay null.
        if (isInEditMode()) {
            return;
        }
        if (getChildCount() > 1) {
            throw new RuntimeException("can only have one child widget");
        }
        childHelper = new NestedScrollingChildHelper(this);
        parentHelper = new NestedScrollingParentHelper(this);
        // Must come after the helpers are created, since setNestedScrollingEnabled delegates to
        // childHelper.
        setNestedScrollingEnabled(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public abstract void onTouchDown();

    public abstract void onPullStart();

    public abstract void onPullRelease();

    public abstract void onPullProgress(float pullDistance);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{e}, this, changeRedirect, false, 7911, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        int action = e.getActionMasked();
        // A new gesture clears touchBlocked, so a block lasts at most until the next finger down.
        if (touchBlocked && action == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }
        // Returning false leaves the whole gesture with the child while the child can still scroll
        // up, a refresh is running, or a nested scroll is handling the pull.
        if (!isEnabled() || touchBlocked || canChildScrollDown() || refreshing || nestedScrollActive) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                currentY = downY;
                downX = e.getX();
                // Subclass hook fired for each down that passes the checks, before it is known
                // whether a pull will follow.
                onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with touchSlop 8: a down at (100, 200) and a move to (104, 215) give
                // eventY 15, eventX 4 and yDiff 15. That beats both the slop and the sideways
                // distance, so the drag is intercepted. A move to (104, 185) gives eventY -15 and
                // is left to the child.
                float eventY = e.getY() - downY;
                float eventX = Math.abs(e.getX() - downX);
                float yDiff = Math.abs(eventY);
                //是否拦截事件，根据滑动距离
                if (yDiff > touchSlop && yDiff > eventX) {
                    // Only a downward drag with the child at its top is taken; returning true
                    // routes the rest of the gesture to onTouchEvent.
                    if (eventY > 0 && !canChildScrollDown()) {
                        onPullStart();
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{event}, this, changeRedirect, false, 7912, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        // Same gates as interception except refreshing, which is handled next.
        if (!isEnabled() || touchBlocked || canChildScrollDown() || nestedScrollActive) {
            return false;
        }

        if (refreshing) {
            // During a refresh the drag is not tracked, and FrameLayout's default handling
            // applies.
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentY = event.getY();
                // Distance from the down point in pixels. It turns negative if the finger goes
                // back above downY: a down at 200 with the finger now at 180 gives -20.
                onPullProgress(currentY - downY);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is treated like lifting the finger, so the subclass gets a release either
                // way.
                onPullRelease();
                return true;
            default:
                return super.onTouchEvent(event);
        }

    }

    /**
     * True while targetView can still scroll back toward its top, so a pull only starts once the
     * list is at its top. With no target it is false, so the target never blocks a pull.
     */
    public boolean canChildScrollDown() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7913, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        if (targetView == null) {
            return false;
        }
        return targetView.canScrollVertically(-1);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        if (PatchProxy.proxy(new Object[]{new Byte(b ? (byte) 1 : (byte) 0)}, this, changeRedirect, false, 7914, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A child's request to stop interception is dropped when the target is an AbsListView
        // below API 21 or has nested scrolling turned off. Such targets do not drive the nested
        // route, so interception has to stay possible for them.
        if ((Build.VERSION.SDK_INT < 21 && targetView instanceof AbsListView)
                || (targetView != null && !ViewCompat.isNestedScrollingEnabled(targetView))) {
            // The request is ignored for this target.
        } else {
            super.requestDisallowInterceptTouchEvent(b);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only scrolls that include the vertical axis, and none while blocked or
        // refreshing; this method runs no PatchProxy check.
        return !touchBlocked && !refreshing && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public int getNestedScrollAxes() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7915, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return (Integer) proxy.result;
        }
        // Reflects the axes recorded in onNestedScrollAccepted and cleared again in
        // onStopNestedScroll.
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (PatchProxy.proxy(new Object[]{target}, this, changeRedirect, false, 7916, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Order matters: helper state is cleared first and the touch route re-enabled, then any
        // nested pull is released and zeroed, and finally this view ends its own nested scroll
        // with its parent.
        parentHelper.onStopNestedScroll(target);
        nestedScrollActive = false;
        if (pullDistance > 0) {
            onPullRelease();
            pullDistance = 0;
        }
        stopNestedScroll();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        if (PatchProxy.proxy(new Object[]{child, target, nestedScrollAxes}, this, changeRedirect, false, 7917, new Class[]{View.class, View.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        // This view starts its own nested scroll as a child on the vertical axis only, so it can
        // pass on scroll it does not use; each new scroll starts pullDistance from zero.
        startNestedScroll(nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL);
        pullDistance = 0;
        nestedScrollActive = true;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (PatchProxy.proxy(new Object[]{target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed}, this, changeRedirect, false, 7918, new Class[]{View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Leftover scroll goes to this view's own parent first. offsetInWindow[1] then reports how
        // far that moved this view, and adding it counts that motion into dy.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        final int dy = dyUnconsumed + offsetInWindow[1];
        // A negative dy is upward-content scroll the child could not use, meaning a downward drag
        // at its top. Example: steps of -12 then -8 call onPullStart once, then onPullProgress(12)
        // and onPullProgress(20).
        if (dy < 0) {
            //下拉刷新
            if (pullDistance == 0) {
                onPullStart();
            }
            pullDistance += Math.abs(dy);
            onPullProgress(pullDistance);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (PatchProxy.proxy(new Object[]{target, dx, dy, consumed}, this, changeRedirect, false, 7919, new Class[]{View.class, Integer.TYPE, Integer.TYPE, int[].class}, Void.TYPE).isSupported) {
            return;
        }
        //上拉
        if (dy > 0 && pullDistance > 0) {
            if (dy > pullDistance) {
                consumed[1] = (int) pullDistance;
                pullDistance = 0;
            } else {
                pullDistance -= dy;
                consumed[1] = dy;
            }
            onPullProgress(pullDistance);
        }
        // Whatever remains is offered to this view's own parent, and its share is added on top, so
        // the child sees the total consumed.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], preScrollConsumed, null)) {
            consumed[0] += preScrollConsumed[0];
            consumed[1] += preScrollConsumed[1];
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{target, velocityX, velocityY}, this, changeRedirect, false, 7920, new Class[]{View.class, Float.TYPE, Float.TYPE}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        // Flings are passed straight to the outer parent and are not used for pulls; the result
        // tells the child whether that parent took the fling.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{target, velocityX, velocityY, new Byte(consumed ? (byte) 1 : (byte) 0)}, this, changeRedirect, false, 7921, new Class[]{View.class, Float.TYPE, Float.TYPE, Boolean.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (PatchProxy.proxy(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, changeRedirect, false, 7922, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // This and the child-side methods below delegate to childHelper, which talks to the
        // nearest nested-scrolling ancestor; the parent callbacks above forward leftover scroll
        // and flings through them.
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7923, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{axes}, this, changeRedirect, false, 7924, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7925, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7926, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow}, this, changeRedirect, false, 7927, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, int[].class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dx, dy, consumed, offsetInWindow}, this, changeRedirect, false, 7928, new Class[]{Integer.TYPE, Integer.TYPE, int[].class, int[].class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{velocityX, velocityY, new Byte(consumed ? (byte) 1 : (byte) 0)}, this, changeRedirect, false, 7929, new Class[]{Float.TYPE, Float.TYPE, Boolean.TYPE}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{velocityX, velocityY}, this, changeRedirect, false, 7930, new Class[]{Float.TYPE, Float.TYPE}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (Boolean) proxy.result;
        }
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
