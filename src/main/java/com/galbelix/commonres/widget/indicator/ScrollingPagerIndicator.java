/*
 * Draws one dot per item of an attached RecyclerView and makes the current item's dot opaque.
 * attachToRecyclerView installs a scroll listener and an adapter observer. Each scroll works out
 * which child's midpoint is nearest the list's horizontal centre and redraws. Adapter changes
 * re-read the item count, which drives both the measured width and the number of dots. detach
 * removes both listeners from the list and adapter that were stored at attach time.
 */
package com.galbelix.commonres.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots, one per item of an attached RecyclerView; the dot of the item nearest the list's
 * horizontal center is drawn opaque, the others faded.
 */
public class ScrollingPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpacing;
    private RecyclerView recyclerView;
    /**
     * Stored so detach unregisters from the same adapter that was registered, even if the list's
     * adapter is replaced later.
     */
    private RecyclerView.Adapter<?> adapter;
    private int itemCount;
    private int currentPosition;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateCurrentPosition();
        }
    };

    /**
     * The count is re-read on full changes, insertions and removals; these are the only callbacks
     * overridden here.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int count) {
            updateItemCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int count) {
            updateItemCount();
        }
    };

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 6dp dots with 6dp gaps, converted to pixels.
        dotSize = 6 * density;
        dotSpacing = 6 * density;
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * Follows the list from now on, starting with currentPosition selected.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, int currentPosition) {
        // Drops the listeners on any previously attached list first.
        detach();
        this.recyclerView = recyclerView;
        // Not checked against the item count; a position outside 0..count-1 leaves every dot
        // faded.
        this.currentPosition = currentPosition;
        recyclerView.addOnScrollListener(scrollListener);
        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateItemCount();
    }

    /**
     * Stops following the list attached last, if any.
     */
    public void detach() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.removeOnScrollListener(scrollListener);
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        adapter = null;
        recyclerView = null;
    }

    private void updateItemCount() {
        // Reads the list's current adapter rather than the stored field.
        itemCount = recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        requestLayout();
        invalidate();
    }

    private void updateCurrentPosition() {
        if (recyclerView == null) {
            return;
        }
        // Children's left and right edges are in the list's own coordinates, so they compare
        // directly with this centre.
        float center = recyclerView.getWidth() / 2f;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Example: list width 1080 gives centre 540; a child spanning 300..900 has its
            // midpoint at 600, a distance of 60.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            int position = recyclerView.getChildAdapterPosition(child);
            // Children without an adapter position are skipped; with no children the previous
            // position stays.
            if (distance < best && position != RecyclerView.NO_POSITION) {
                best = distance;
                currentPosition = position;
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 items at density 2 give 12px dots and gaps, so 5×12 + 4×12 = 108px plus
        // padding.
        int width = (int) (itemCount * dotSize + Math.max(0, itemCount - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = itemCount * dotSize + Math.max(0, itemCount - 1) * dotSpacing;
        // Centres the row of dots in the view; x is the centre of the first dot.
        float x = (getWidth() - total) / 2f + dotSize / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++) {
            // Only alpha changes per dot; the colour set in the constructor stays white.
            paint.setAlpha(i == currentPosition ? 255 : 100);
            canvas.drawCircle(x, y, dotSize / 2f, paint);
            x += dotSize + dotSpacing;
        }
    }
}
