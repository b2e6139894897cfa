package com.galbelix.commonres.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class VerticalDragLayout extends FrameLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    ViewDragHelper dragHelper;
    /**
     * This is the fraction of layout height a released child must pass to slide out. For example,
     * 0.25 on a 1000 px layout gives a 250 px threshold.
     */
    float distanceThreshold;
    private float velocityThreshold;
    DragListener dragListener;

    protected VerticalDragLayout() {
        super(null);
    }

    public void setDistanceThreshold(float distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AppMethodBeat.i(18899);
        // A proxy result marked supported replaces the whole body. Each early return calls
        // AppMethodBeat.o with the same id as the i above, so every i/o pair stays balanced.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{event},this,changeQuickRedirect,false,6513,new Class[]{MotionEvent.class},Boolean.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18899);
            return (boolean) patchProxyResult.result;
        }
        // Only intercept single-pointer drags
        boolean intercept = dragHelper.shouldInterceptTouchEvent(event) && event.getPointerCount() == 1;
        AppMethodBeat.o(18899);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppMethodBeat.i(18900);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{event},this,changeQuickRedirect,false,6514,new Class[]{MotionEvent.class},Boolean.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18900);
            return (boolean) patchProxyResult.result;
        }
        dragHelper.processTouchEvent(event);
        AppMethodBeat.o(18900);
        // The event is always consumed, so the rest of the gesture keeps reaching the drag helper
        // even when no child was captured.
        return true;
    }

    @Override
    public void computeScroll() {
        AppMethodBeat.i(18901);
        if(PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6515,new Class[0],Void.TYPE).isSupported){
            AppMethodBeat.o(18901);
            return;
        }
        // This runs each frame while a release settles. Invalidating schedules the next frame
        // until continueSettling reports the view at rest.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
        AppMethodBeat.o(18901);
    }

    static int clamp(int value, int min, int max) {
        AppMethodBeat.i(18902);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(value),new Integer(min),new Integer(max)},null,changeQuickRedirect,true,6516,new Class[]{Integer.TYPE,Integer.TYPE,Integer.TYPE},Integer.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18902);
            return (int) patchProxyResult.result;
        }
        // Bounds value to [min, max]. If min exceeds max the result is min; clamp(-1500, -1000,
        // 1000) gives -1000.
        int clamped = Math.max(min, Math.min(max, value));
        AppMethodBeat.o(18902);
        return clamped;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Every hook is a no-op by default, and canDrag returns false, so a listener must override
     * canDrag before any drag starts.
     */
    public static abstract class DragListener {
        public boolean canDrag(View view) {
            return false;
        }

        public void onDragOffset(float percent) {
        }

        public void onStateChanged(int state) {
        }

        public void onDragEndedAtRest() {
        }

        public void onDragEndedAway() {
        }
    }
}
