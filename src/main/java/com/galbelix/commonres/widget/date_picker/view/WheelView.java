/*
 * Draws a list of strings as a vertical wheel. The current item sits in the middle between two
 * divider lines, and the other rows fade with their distance from it. Touch moves change
 * scrollOffset, and scrollBy turns every half row of offset into a step of currentItem, so the
 * offset stays within half a row of rest. On release, settle animates the offset back to zero and
 * then tells the listener, comparing the result with the item held at touch down.
 */
package com.galbelix.commonres.widget.date_picker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items: five rows, the middle one is the current item. Dragging scrolls
 * the items; on release the wheel settles on the nearest item and reports the change.
 */
public class WheelView extends View {

    public interface OnWheelListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);

        void onItemSelected(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Sets both the measured height (five rows) and the range of rows onDraw walks.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 16sp converted to pixels; text size and row height both scale from it by textZoomFactor.
     */
    private final float baseTextSize;
    private String[] items = new String[0];
    private int currentItem;
    private boolean cyclic;
    private float textZoomFactor = 1f;
    /** Offset of the rows from their rest position, in pixels; positive moves them down. */
    private float scrollOffset;
    private float lastY;
    /**
     * Item held when the finger went down; settle compares currentItem with it to decide whether
     * to report a selection, and passes it as oldValue.
     */
    private int itemAtTouchDown;
    /**
     * Kept so a new touch can cancel a settle that is still running.
     */
    private ValueAnimator settleAnimator;
    private OnWheelListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(baseTextSize);
    }

    public void setItems(String[] items) {
        // With an empty array onTouchEvent declines touches and onDraw draws only the divider
        // lines.
        this.items = items == null ? new String[0] : items;
        // A selection past the end of the new items goes back to 0 rather than to the last item,
        // and the listener is not told.
        if (currentItem >= this.items.length) {
            currentItem = 0;
        }
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item without an animation and without telling the listener.
     */
    public void setCurrentItem(int index) {
        if (items.length == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(index, items.length - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void setTextZoomFactor(float textZoomFactor) {
        this.textZoomFactor = textZoomFactor;
        // Row height follows the text size, so the measured height changes too and a new layout
        // pass is needed.
        paint.setTextSize(baseTextSize * textZoomFactor);
        requestLayout();
        invalidate();
    }

    /**
     * Height of one row in pixels.
     */
    public int getItemHeight() {
        // Example: 16sp at density 2 is 32px, so zoom 1 gives 80px rows and a wanted height of
        // 400px plus padding.
        return (int) (baseTextSize * textZoomFactor * 2.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moves the baseline so the glyphs are centred vertically on y rather than sitting on it.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so seven rows (-3..3) are drawn; the extra row at each edge is already
        // painted when a drag slides it into view.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(currentItem + i);
            // Past either end of a non-cyclic wheel the slot stays blank.
            if (index < 0) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Fraction of three rows away from the centre, capped at 1. Example: 80px rows, one
            // row away gives 80/240 ≈ 0.33 and alpha 255 × 0.8 = 204.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half)));
            // setColor also resets alpha to opaque, so the setAlpha below must follow it; only a
            // row within half a row of the centre gets the dark colour.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            canvas.drawText(items[index], centerX, y + textOffset, paint);
        }
        // The colour is opaque again here, so the lines ignore the alpha of the last row drawn.
        paint.setColor(0xFFE5E5E5);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    /** Index of the item at a position, wrapped when cyclic, or -1 when there is none. */
    private int indexAt(int position) {
        int count = items.length;
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            // The double modulo wraps negative positions too. Example: 10 items, position -1 gives
            // (-1 + 10) % 10 = 9.
            return ((position % count) + count) % count;
        }
        return position >= 0 && position < count ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views.
        if (items.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling a running settle runs its end listener, which zeroes the offset and
                // reports the previous gesture, before itemAtTouchDown is overwritten below.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                itemAtTouchDown = currentItem;
                // Keeps the parent from taking the vertical drag away mid-gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down gives a positive dy, which moves the rows down.
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also settles, so the offset still returns to zero and the
                // listener still hears the end.
                settle();
                return true;
            default:
                return true;
        }
    }

    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        scrollOffset += dy;
        // Moving the rows down by a row's height brings the previous item to the middle.
        while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
            currentItem = indexAt(currentItem - 1);
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < items.length - 1)) {
            currentItem = indexAt(currentItem + 1);
            scrollOffset += itemHeight;
        }
        // At either end of a non-cyclic wheel the rows stop half a row past the edge.
        scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
        invalidate();
    }

    private void settle() {
        // Starts from the current offset, at most half a row from rest, and runs for 150 ms.
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, 0f);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            scrollOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set exactly, since the last animated value may not be exactly zero.
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onScrollingFinished(WheelView.this);
                    // Only the net change since touch down is reported; items passed during the
                    // drag are not.
                    if (currentItem != itemAtTouchDown) {
                        listener.onItemSelected(WheelView.this, itemAtTouchDown, currentItem);
                    }
                }
            }
        });
        settleAnimator.start();
    }
}
