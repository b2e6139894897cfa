/*
 * A ViewPager whose paging can be switched off entirely or limited to one swipe direction, with an
 * optional TouchDelegate that can decide each touch and intercept result itself. onTouchEvent and
 * onInterceptTouchEvent share mLastMotionX and mCanScroll: DOWN records the start x, MOVE compares
 * the current x with it and recomputes the gate, and UP or CANCEL reopens the gate. A delegate
 * answer other than INTERCEPT_DEFAULT takes precedence over the gate; otherwise ViewPager sees the
 * event only while the gate is open. canScroll also treats hidden views as not scrollable.
 */
package com.galbelix.commonres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提供指定是否可以左右滑动
 */
public class CommonViewPager extends ViewPager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * X position of the last DOWN; MOVE never updates it, so every offset is measured from where
     * the gesture began.
     */
    private float mLastMotionX;

    /**
     * setCanScroll(ScrollConfig) replaces this reference rather than copying the object, so later
     * edits to the passed object take effect on the next MOVE.
     */
    private ScrollConfig mScrollConfig = new ScrollConfig();

    private TouchDelegate mTouchDelegate;

    /**
     * Gate for handing events to ViewPager. It starts true and is set true again at UP or CANCEL,
     * and a DOWN keeps whatever the previous gesture left.
     */
    private boolean mCanScroll = true;

    public CommonViewPager(@NonNull Context context) {
        super(context);
        AppMethodBeat.i(18757);
        mLastMotionX = 0;
        AppMethodBeat.o(18757);
    }

    public CommonViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(18758);
        mLastMotionX = 0;
        AppMethodBeat.o(18758);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        AppMethodBeat.i(18759);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ev}, this,
                changeQuickRedirect, false, 6379, new Class[]{MotionEvent.class}, boolean.class);
        if (proxyResult.isSupported) {
            boolean booleanValue = (boolean) proxyResult.result;
            AppMethodBeat.o(18759);
            return booleanValue;
        }
        // getAction() is compared unmasked, so secondary-pointer events match no case and leave
        // the gate as it was.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCanScroll = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with enabled false and only allowRightSwipe set: DOWN at 100 then MOVE
                // to 140 gives an offset of 40 and an open gate, while MOVE to 60 gives -40 and a
                // closed gate. A zero offset depends on enabled alone.
                float offset = ev.getX() - mLastMotionX;
                mCanScroll = offset > 0 && mScrollConfig.allowRightSwipe ||
                        offset < 0 && mScrollConfig.allowLeftSwipe ||
                        mScrollConfig.enabled;
                break;
        }

        // Delegate results: INTERCEPT_TRUE returns true, and any other non-default value, such as
        // 1, returns false; in both cases ViewPager is not called.
        int touchResult = TouchDelegate.INTERCEPT_DEFAULT;
        if (mTouchDelegate != null) {
            touchResult = mTouchDelegate.dispatchTouch(ev);
        }
        boolean result;
        try {
            // With the gate closed, the short-circuit keeps super.onTouchEvent from running, so
            // ViewPager never sees that event.
            result = touchResult != TouchDelegate.INTERCEPT_DEFAULT ? touchResult == TouchDelegate.INTERCEPT_TRUE :
                    mCanScroll && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppMethodBeat.o(18759);
            return false;
        }
        AppMethodBeat.o(18759);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppMethodBeat.i(18760);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ev}, this,
                changeQuickRedirect, false, 6380, new Class[]{MotionEvent.class}, boolean.class);
        if (proxyResult.isSupported) {
            boolean booleanValue = (boolean) proxyResult.result;
            AppMethodBeat.o(18760);
            return booleanValue;
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                mCanScroll = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = ev.getX() - mLastMotionX;
                mCanScroll = offset > 0 && mScrollConfig.allowRightSwipe ||
                        offset < 0 && mScrollConfig.allowLeftSwipe ||
                        mScrollConfig.enabled;
                break;
            case MotionEvent.ACTION_CANCEL:
                mCanScroll = true;
                break;
        }

        int touchResult;
        if (mTouchDelegate != null) {
            touchResult = mTouchDelegate.dispatchInterceptTouch(ev);
        } else {
            touchResult = TouchDelegate.INTERCEPT_DEFAULT;
        }
        boolean result;
        try {
            // Same precedence as in onTouchEvent: the delegate answer first, then the gate, and
            // only then ViewPager's own intercept logic.
            result = touchResult != TouchDelegate.INTERCEPT_DEFAULT ? touchResult == TouchDelegate.INTERCEPT_TRUE :
                    mCanScroll && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppMethodBeat.o(18760);
            return false;
        }
        AppMethodBeat.o(18760);
        return result;
    }

    @Override
    public boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        AppMethodBeat.i(18761);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, new Byte(checkV ? (byte) 1 : (byte) 0), new Integer(dx), new Integer(x), new Integer(y)}, this,
                changeQuickRedirect, false, 6381, new Class[]{View.class, boolean.class, int.class, int.class, int.class}, boolean.class);
        if (proxyResult.isSupported) {
            boolean booleanValue = (boolean) proxyResult.result;
            AppMethodBeat.o(18761);
            return booleanValue;
        }
        // ViewPager's canScroll walks the child views by calling canScroll on each one, so this
        // check applies at every level and a hidden child is never reported as scrollable.
        boolean result = isVisible(view) && super.canScroll(view, checkV, dx, x, y);
        AppMethodBeat.o(18761);
        return result;
    }

    public boolean isVisible(View view) {
        AppMethodBeat.i(18762);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, this,
                changeQuickRedirect, false, 6382, new Class[]{View.class}, boolean.class);
        if (proxyResult.isSupported) {
            boolean booleanValue = (boolean) proxyResult.result;
            AppMethodBeat.o(18762);
            return booleanValue;
        }
        // A view counts as visible only if it and every ViewGroup ancestor are VISIBLE; the walk
        // stops at a null parent or at a parent that is not a ViewGroup, such as the view root.
        boolean result = view.getVisibility() == View.VISIBLE && (view.getParent() == null || !(view.getParent() instanceof ViewGroup) ||
                isVisible((ViewGroup) view.getParent()));
        AppMethodBeat.o(18762);
        return result;
    }


    public void setCanScroll(boolean enable) {
        // Disabling also clears both direction flags, so no MOVE can reopen the gate; enabling
        // sets only enabled, which by itself opens the gate for every direction.
        if (!enable) {
            mScrollConfig.allowRightSwipe = false;
            mScrollConfig.allowLeftSwipe = false;
        }

        mScrollConfig.enabled = enable;
    }

    public void setCanScroll(@NonNull ScrollConfig scrollConfig) {
        mScrollConfig = scrollConfig;
    }

    public void setTouchDelegate(@Nullable TouchDelegate delegate) {
        mTouchDelegate = delegate;
    }

    /**
     * 用于配置ViewPager是否可以横向滑动
     */
    public static class ScrollConfig {
        /**
         * When enabled is true, both directions page regardless of the two flags; when it is
         * false, only the flagged directions page.
         */
        public boolean enabled = true;
        public boolean allowRightSwipe = false;
        public boolean allowLeftSwipe = false;
    }

    /**
     * Lets outside code answer touch and intercept calls; returning INTERCEPT_DEFAULT falls back
     * to the scroll gate and ViewPager.
     */
    public interface TouchDelegate {
        int INTERCEPT_DEFAULT = 0;//使用ViewPager默认处理
        int INTERCEPT_TRUE = 2;//返回true，其余值返回false

        @Retention(RetentionPolicy.SOURCE)
        @interface InterceptValue {
        }

        @InterceptValue
        int dispatchTouch(MotionEvent event);

        @InterceptValue
        int dispatchInterceptTouch(MotionEvent event);
    }

    public interface TouchDelegateListener {
        void onTouchDelegate(TouchDelegate delegate);
    }
}
