/*
 * A ViewDragHelper drives the horizontal drag of the single content child. Its callback clamps the
 * child between 0 and the panel width, turns the child's left edge into offset, and reports it. On
 * release it settles the child either fully open or fully closed, and computeScroll animates that
 * settle. The listener hears onSlideClosed once the helper goes idle with the content off-screen.
 * The touch overrides decide which gestures reach the helper, and drawChild paints the scrim in
 * the strip the content has uncovered.
 */
package com.galbelix.commonbase.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.customview.widget.ViewDragHelper;

/**
 * A frame around a page's content that lets the user drag the content to the right to close the
 * page; it dims what lies behind by the config's scrim and reports the slide to its listener.
 */
public class SliderPanel extends FrameLayout {

    public interface SliderListener {
        void onEdgeTouch(int edgeFlag);

        void onSlide(float slideOffset);

        void onSlideClosed();
    }

    private final View content;
    private final SliderConfig config;
    private final SliderListener listener;
    private final ViewDragHelper dragHelper;
    /**
     * Checked both when capturing and in each touch method, so turning it off stops new drags and
     * stops feeding touches to the helper.
     */
    private boolean enabled = true;
    /**
     * Fraction of the width the content has moved right, from 0 to 1, e.g. left 540 on a width of
     * 1080 gives 0.5. It is read by onViewReleased, the idle check and drawChild.
     */
    private float offset;

    public SliderPanel(Context context, View content, SliderConfig config, SliderListener listener) {
        super(context);
        this.content = content;
        this.config = config;
        this.listener = listener;
        addView(content);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content can be captured, and only while both the panel flag and the
                // config allow swiping.
                return child == SliderPanel.this.content && SliderPanel.this.enabled && SliderPanel.this.config.isSwipeEnabled();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range marks the child as horizontally draggable for the helper.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between 0 and the width. On a width of 1080, a left of -30
                // becomes 0 and 1200 becomes 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onEdgeTouched(int edgeFlags, int pointerId) {
                SliderPanel.this.listener.onEdgeTouch(edgeFlags);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Before the first layout the width is 0, and dividing by it would give NaN or
                // infinity.
                offset = getWidth() == 0 ? 0 : (float) left / getWidth();
                SliderPanel.this.listener.onSlide(offset);
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Closes on a rightward fling faster than the configured speed, or when dropped
                // past half the width. A slow release at 0.6 settles at the width, and one at 0.4
                // settles back to 0.
                boolean close = xvel > SliderPanel.this.config.getFlingSpeed() || offset > 0.5f;
                // ViewDragHelper accepts settleCapturedViewAt only from inside onViewReleased. The
                // invalidate starts the computeScroll loop.
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Settling back to 0 also ends idle, but only reaching the full width counts as
                // closed.
                if (state == ViewDragHelper.STATE_IDLE && offset >= 1f) {
                    SliderPanel.this.listener.onSlideClosed();
                }
            }
        });
        // Lets isEdgeTouched and onEdgeTouched report downs at the left edge.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setSlideEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        // Decided on the down: a down that lands on an ignored view class leaves the whole gesture
        // to that view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchesIgnoredView(content, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        // In edge-only mode, a down further right than a tenth of the width is left to the
        // children, e.g. x 200 on a width of 1080 (limit 108).
        if (config.isEdgeOnly() && !dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT)
                && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() / 10f) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Hit test through the view tree. x and y are in the coordinates of the view's parent; views
     * that are hidden or not under the point do not count. A class or any of its superclasses
     * registered with SwipeBackHelper2 matches.
     */
    private static boolean touchesIgnoredView(View view, int x, int y) {
        if (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()
                || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (SwipeBackHelper2.isIgnored(view.getClass())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Converts the point into the child's parent coordinates, e.g. x 150 inside a
                // group at left 100 with scrollX 0 becomes 50.
                if (touchesIgnoredView(group.getChildAt(i), x - view.getLeft() + view.getScrollX(), y - view.getTop() + view.getScrollY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Claims every event so the helper sees the whole gesture once it has started.
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the settling child one step per frame. Without reposting, the settle animation
        // would stop after its first frame.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (offset > 0) {
            // The alpha moves from the start value to the end value as the slide grows. It is then
            // scaled by (1 - offset), so the scrim is gone at offset 1. With start 0.8, end 0 and
            // offset 0.5, the alpha is 0.4 and the top byte is 255 * 0.5 * 0.4 = 51, with the
            // config color's RGB kept.
            float alpha = config.getScrimStartAlpha() + (config.getScrimEndAlpha() - config.getScrimStartAlpha()) * offset;
            int scrim = ((int) (255 * (1 - offset) * alpha) << 24) | (config.getScrimColor() & 0xffffff);
            canvas.save();
            // Limits the scrim to the strip between the panel's left edge and the content's left
            // edge, the area the slide has uncovered.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(scrim);
            canvas.restore();
        }
        return result;
    }
}
