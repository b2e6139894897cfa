package com.galbelix.commonres.widget;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * These are drag callbacks for a VerticalDragLayout. dragLayout is dereferenced without a check,
 * so it must be set before the first touch.
 */
public class VerticalDragLayout$1 extends ViewDragHelper.Callback {
    public static ChangeQuickRedirect changeQuickRedirect;
    VerticalDragLayout dragLayout;
    View capturedView;

    @Override
    public boolean tryCaptureView(View view, int pointerId) {
        AppMethodBeat.i(18904);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{view,new Integer(pointerId)},this,changeQuickRedirect,false,6517,new Class[]{View.class,Integer.TYPE},Boolean.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18904);
            return (boolean) patchProxyResult.result;
        }
        capturedView = view;
        // Only direct children of dragLayout are captured, and only when a listener exists and
        // approves the view. capturedView is recorded before the check, so it holds the last view
        // offered, whether captured or not.
        boolean capture = view.getParent() == dragLayout && dragLayout.dragListener != null && dragLayout.dragListener.canDrag(view);
        AppMethodBeat.o(18904);
        return capture;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        AppMethodBeat.i(18905);
        if(PatchProxy.proxy(new Object[]{new Integer(state)},this,changeQuickRedirect,false,6518,new Class[]{Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18905);
            return;
        }
        if (dragLayout.dragListener != null) {
            dragLayout.dragListener.onStateChanged(state);
        }
        // The listener sees the raw state first. On reaching idle, a top of 0 means the view
        // settled back; any other top means it left.
        if (state == ViewDragHelper.STATE_IDLE) {
            if (capturedView.getTop() == 0) {
                if (dragLayout.dragListener != null) {
                    dragLayout.dragListener.onDragEndedAtRest();
                }
            } else {
                if (dragLayout.dragListener != null) {
                    dragLayout.dragListener.onDragEndedAway();
                }
            }
        }
        AppMethodBeat.o(18905);
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        AppMethodBeat.i(18906);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{child},this,changeQuickRedirect,false,6519,new Class[]{View.class},Integer.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18906);
            return (int) patchProxyResult.result;
        }
        // A nonzero range lets the helper start vertical drags. The full height matches the clamp
        // bounds below.
        int range = dragLayout.getHeight();
        AppMethodBeat.o(18906);
        return range;
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        AppMethodBeat.i(18907);
        if(PatchProxy.proxy(new Object[]{capturedChild,new Integer(activePointerId)},this,changeQuickRedirect,false,6520,new Class[]{View.class,Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18907);
            return;
        }
        super.onViewCaptured(capturedChild, activePointerId);
        AppMethodBeat.o(18907);
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        AppMethodBeat.i(18908);
        if(PatchProxy.proxy(new Object[]{changedView,new Integer(left),new Integer(top),new Integer(dx),new Integer(dy)},this,changeQuickRedirect,false,6521,new Class[]{View.class,Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18908);
            return;
        }
        if (dragLayout.dragListener != null) {
            // Reports the distance moved as a fraction of height, in either direction. For
            // example, top -250 on a 1000 px layout reports 0.25. Float division means a zero
            // height gives NaN or infinity, not an exception.
            dragLayout.dragListener.onDragOffset(1f * Math.abs(top) / dragLayout.getHeight());
        }
        AppMethodBeat.o(18908);
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        AppMethodBeat.i(18909);
        if(PatchProxy.proxy(new Object[]{releasedChild,new Float(xvel),new Float(yvel)},this,changeQuickRedirect,false,6522,new Class[]{View.class,Float.TYPE,Float.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18909);
            return;
        }
        int top = releasedChild.getTop();
        // The cast truncates: 1000 px × 0.255 gives 255.
        int threshold = (int) (dragLayout.getHeight() * dragLayout.distanceThreshold);
        // Past the threshold the view slides out of the layout, otherwise it returns to the top
        int finalTop = top > threshold ? dragLayout.getHeight() : (top < -threshold ? -dragLayout.getHeight() : 0);
        dragLayout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
        // settleCapturedViewAt only starts the animation. The invalidate leads to computeScroll,
        // which drives it.
        dragLayout.invalidate();
        AppMethodBeat.o(18909);
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        AppMethodBeat.i(18910);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{child,new Integer(top),new Integer(dy)},this,changeQuickRedirect,false,6523,new Class[]{View.class,Integer.TYPE,Integer.TYPE},Integer.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18910);
            return (int) patchProxyResult.result;
        }
        // Keeps the child within one layout height above or below rest, the same positions a
        // release settles to.
        int clampedTop = VerticalDragLayout.clamp(top, -dragLayout.getHeight(), dragLayout.getHeight());
        AppMethodBeat.o(18910);
        return clampedTop;
    }
}
