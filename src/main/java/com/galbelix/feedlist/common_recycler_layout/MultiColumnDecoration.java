/*
 * Adds horizontal gaps between side-by-side items of a grid whose rows mix full-width items with
 * runs of narrower ones. For each child, getItemOffsets looks up its view object in the adapter.
 * Only items with a nonzero side margin and a span size other than spanCount go on to
 * setColumnOffsets. That method finds the item's column by counting back to the nearest full-span
 * item, then sets outRect from the column and the margin.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MultiColumnDecoration extends RecyclerView.ItemDecoration {
    public static ChangeQuickRedirect redirectTarget;
    private CommonRecyclerViewAdapter adapter;
    /**
     * Must match the grid's span count; an item counts as full width only when its span size
     * equals it exactly.
     */
    private int spanCount = 1;

    public MultiColumnDecoration(CommonRecyclerViewAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        AppMethodBeat.i(19783);
        if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, redirectTarget, false, 7624, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19783);
            return;
        }
        super.getItemOffsets(outRect, view, parent, state);
        if (this.adapter == null) {
            AppMethodBeat.o(19783);
            return;
        }
        int viewPosition = parent.getChildAdapterPosition(view);
        // -1 is RecyclerView.NO_POSITION, returned for a view with no current adapter position,
        // such as one being removed; such a view gets no offsets.
        if (viewPosition == -1) {
            AppMethodBeat.o(19783);
            return;
        }
        ViewObject viewObject = this.adapter.getViewObject(viewPosition);
        if (viewObject == null || viewObject.getSideMarginForMultiColumn() == 0) {
            AppMethodBeat.o(19783);
            return;
        } else if (viewObject.getSpanSize() == this.spanCount) {
            AppMethodBeat.o(19783);
            return;
        } else {
            setColumnOffsets(viewPosition, viewObject.getSideMarginForMultiColumn(), viewObject.ignoreSideMargin(), outRect);
        }
        AppMethodBeat.o(19783);
    }

    /**
     * Treats each item since the last full-span item as taking one span, so the column is the
     * count of those items modulo spanCount. A null view object also ends the walk back.
     */
    private void setColumnOffsets(int viewPosition, int margin, boolean marginIgnored, Rect outRect) {
        AppMethodBeat.i(19784);
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(viewPosition), Integer.valueOf(margin), Byte.valueOf(marginIgnored ? (byte) 1 : 0), outRect}, this, redirectTarget, false, 7625, new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, Rect.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19784);
            return;
        }
        // Walk back to the last full-span item to find this item's column within its row group
        int multiColumnItemPosition = viewPosition - 1;
        while (true) {
            if (multiColumnItemPosition < 0) {
                break;
            }
            ViewObject viewObject = this.adapter.getViewObject(multiColumnItemPosition);
            if (viewObject == null || viewObject.getSpanSize() == this.spanCount) {
                break;
            }
            multiColumnItemPosition--;
        }
        int indexInGroup = (viewPosition - multiColumnItemPosition) - 1;
        // Example: spanCount 3, a full-span item at 4 and this item at 9. The walk stops at 4,
        // indexInGroup is 4 and nth is 2, the middle column.
        int nth = (indexInGroup % this.spanCount) + 1;
        // Splits the gap so every column gives up the same width, margin*(spanCount-1)/spanCount.
        // With margin 30 and 3 columns, nth 1, 2 and 3 get left/right of 0/20, 10/10 and 20/0,
        // each losing 20, and every item gets the margin below it. Integer division truncates.
        if (marginIgnored) {
            outRect.top = 0;
            outRect.bottom = margin;
            outRect.left = (margin * (nth - 1)) / this.spanCount;
            outRect.right = ((this.spanCount - nth) * margin) / this.spanCount;
        } else if (indexInGroup % this.spanCount == 0) {
            outRect.set(margin, 0, 0, 0);
        } else if (indexInGroup % this.spanCount == this.spanCount - 1) {
            outRect.set(0, 0, margin, 0);
        } else {
            int halfMargin = margin / 2;
            outRect.set(halfMargin, 0, halfMargin, 0);
        }
        AppMethodBeat.o(19784);
    }
}
