/*
 * Lets a direct child be dragged vertically and then either slid out of the layout or sprung back
 * to a top of 0. Touch events feed a ViewDragHelper whose DragCallback asks the DragListener which
 * children may move and reports drag fraction and state changes to it. On release the callback
 * picks the settle target from distanceThreshold and velocityThreshold. computeScroll drives the
 * settle animation frame by frame. When the helper goes idle the listener learns whether the child
 * came to rest at 0 or away from it.
 */
package com.galbelix.commonres.widget;

import android.content.Context;
import android.util.AttributeSet;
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
    /**
     * Created in the constructor with a callback that holds this layout, because the static
     * DragCallback has no outer reference.
     */
    ViewDragHelper dragHelper;
    /**
     * Fraction of the layout height a release must pass to slide out; it defaults to 0, so any
     * release with the child's top off 0 slides out.
     */
    float distanceThreshold;
    /**
     * Release speed in pixels per second above which a release counts as a fling; 0 or less turns
     * flings off.
     */
    private float velocityThreshold;
    DragListener dragListener;

    public VerticalDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DragCallback dragCallback = new DragCallback();
        dragCallback.dragLayout = this;
        dragHelper = ViewDragHelper.create(this, dragCallback);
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
        // Returning true keeps this layout as the target for the rest of the gesture, so the
        // helper sees each move and the final up.
        return true;
    }

    @Override
    public void computeScroll() {
        AppMethodBeat.i(18901);
        if(PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6515,new Class[0],Void.TYPE).isSupported){
            AppMethodBeat.o(18901);
            return;
        }
        // Each call moves the view one step, and invalidate schedules another draw, which calls
        // computeScroll again until settling ends.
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
        // clamp(1300, -1000, 1000) gives 1000 and clamp(-50, -1000, 1000) gives -50; if min
        // exceeds max the result is min.
        int clamped = Math.max(min, Math.min(max, value));
        AppMethodBeat.o(18902);
        return clamped;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public static abstract class DragListener {
        /**
         * The default refuses every child, so dragging starts only when a listener overrides this.
         */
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

    public static class DragCallback extends ViewDragHelper.Callback {
        public static ChangeQuickRedirect changeQuickRedirect;
        VerticalDragLayout dragLayout;
        /**
         * Set for every view offered to tryCaptureView, even a refused one, and read when the
         * helper goes idle.
         */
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
            // Only direct children whose drag the listener approves are captured; a null listener
            // refuses all.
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
            // On idle the child's top decides: exactly 0 means it settled back, and any other top,
            // such as the full height after sliding out, means it left.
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
            // A positive range lets ViewDragHelper treat vertical movement past the touch slop as
            // a drag; the height matches the clamp and the slide-out distance.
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
                // With height 1000, a top of -250 or 250 both report 0.25.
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
            // Truncated to int: height 1000 and distanceThreshold 0.3 give 300.
            int threshold = (int) (dragLayout.getHeight() * dragLayout.distanceThreshold);
            // Past the threshold, or flung faster than a set velocity threshold, the view slides out
            // of the layout in that direction, otherwise it returns to the top
            boolean flung = dragLayout.velocityThreshold > 0 && Math.abs(yvel) > dragLayout.velocityThreshold;
            // && binds tighter than ||, so distance wins. With height 1000, threshold 300 and
            // velocityThreshold 1000: top 350 slides to 1000 even when flung upward, top -100 with
            // yvel -2000 slides to -1000, and top 100 released slowly returns to 0.
            int finalTop = top > threshold || flung && yvel > 0 ? dragLayout.getHeight() : (top < -threshold || flung && yvel < 0 ? -dragLayout.getHeight() : 0);
            // Left is kept, so the settle is purely vertical; the invalidate starts the
            // computeScroll loop that animates it.
            dragLayout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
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
            // The child moves at most one layout height up or down, the same distance a release
            // sends it.
            int clampedTop = VerticalDragLayout.clamp(top, -dragLayout.getHeight(), dragLayout.getHeight());
            AppMethodBeat.o(18910);
            return clampedTop;
        }
    }
}
