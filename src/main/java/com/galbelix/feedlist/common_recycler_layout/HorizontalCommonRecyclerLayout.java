/*
 * Decides for each touch move whether the parent may intercept the gesture. It compares the
 * horizontal and vertical distance since the previous event, keeping the gesture when horizontal
 * movement is at least as large and releasing it to the parent otherwise. A touch-down always
 * blocks interception first. Raw screen coordinates are kept in lastRawX and lastRawY between
 * events, and each event is then passed on to the normal dispatch.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class HorizontalCommonRecyclerLayout extends CommonRecyclerLayout {
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Raw coordinates from the previous down or move event; raw values do not shift if this layout
     * itself moves during the gesture.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;

    public HorizontalCommonRecyclerLayout(Context context) {
        super(context);
    }

    public HorizontalCommonRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalCommonRecyclerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AppMethodBeat.i(19709);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{event}, this, changeRedirect, false, 7552, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean booleanValue = ((Boolean) proxyResult.result).booleanValue();
            AppMethodBeat.o(19709);
            return booleanValue;
        }
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int action = event.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN and 2 is ACTION_MOVE; other actions leave the stored
        // coordinates and the parent request unchanged.
        if (action != 0) {
            if (action == 2) {
                // Keep horizontal drags for this layout, let the parent take vertical ones
                int distanceX = 0 + Math.abs(rawX - this.lastRawX);
                int distanceY = 0 + Math.abs(rawY - this.lastRawY);
                boolean disallowIntercept = false;
                // Ties go to this layout: a move of 12 px across and 5 px down keeps the gesture,
                // while 3 px across and 9 px down lets the parent intercept.
                if (distanceX >= distanceY) {
                    disallowIntercept = true;
                }
                getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                this.lastRawX = rawX;
                this.lastRawY = rawY;
            }
        } else {
            // Blocking at touch-down means the parent does not intercept before the first move has
            // been compared.
            getParent().requestDisallowInterceptTouchEvent(true);
            this.lastRawX = rawX;
            this.lastRawY = rawY;
        }
        // The event is always passed on, whatever was decided for the parent.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        AppMethodBeat.o(19709);
        return dispatchTouchEvent;
    }
}
