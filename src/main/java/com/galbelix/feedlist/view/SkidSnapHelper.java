/*
 * Snaps the stacked cards of SkidLayoutManager to whole pages. findSnapView asks the layout
 * manager which page to settle on. calculateDistanceToFinalSnap turns that page into a scroll
 * distance through getOffsetForPosition. Flings get no target of their own, so the base helper's
 * snap after scrolling stops decides the final page.
 */
package com.galbelix.feedlist.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SkidSnapHelper extends PagerSnapHelper {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        AppMethodBeat.i(20094);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{layoutManager, targetView}, this,
                changeQuickRedirect, false, 8014,
                new Class[]{RecyclerView.LayoutManager.class, View.class}, int[].class);
        if (result.isSupported) {
            int[] patched = (int[]) result.result;
            AppMethodBeat.o(20094);
            return patched;
        }
        // For any other layout manager there is no distance, and null is returned.
        if (layoutManager instanceof SkidLayoutManager) {
            int[] out = new int[2];
            // The distance goes on the scroll axis: offset -2500, childHeight 1000 and target 3
            // give 500, a 500 px scroll forward.
            if (layoutManager.canScrollVertically()) {
                out[0] = 0;
                out[1] = (int) ((SkidLayoutManager) layoutManager).getOffsetForPosition(
                        layoutManager.getPosition(targetView));
            } else {
                out[0] = (int) ((SkidLayoutManager) layoutManager).getOffsetForPosition(
                        layoutManager.getPosition(targetView));
                out[1] = 0;
            }
            AppMethodBeat.o(20094);
            return out;
        }
        AppMethodBeat.o(20094);
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        // NO_POSITION leaves flings to RecyclerView's own fling handling; the page is then chosen
        // by findSnapView once scrolling stops.
        return RecyclerView.NO_POSITION;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        AppMethodBeat.i(20095);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{layoutManager}, this, changeQuickRedirect, false,
                8015, new Class[]{RecyclerView.LayoutManager.class}, View.class);
        if (result.isSupported) {
            View patched = (View) result.result;
            AppMethodBeat.o(20095);
            return patched;
        }
        if (layoutManager instanceof SkidLayoutManager) {
            // With 0.96, a card moved more than 4 % of a page in the last scroll direction goes on
            // to the next page; otherwise it springs back.
            int pos = ((SkidLayoutManager) layoutManager).findSnapPosition(0.96f);
            if (pos != -1) {
                // Null when that page's view is not laid out, and then nothing is snapped.
                View view = layoutManager.findViewByPosition(pos);
                AppMethodBeat.o(20095);
                return view;
            }
        }
        AppMethodBeat.o(20095);
        return null;
    }
}
