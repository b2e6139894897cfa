/*
 * A LinearLayoutManager, vertical by default through this constructor, that runs smooth scrolls
 * with SlowSmoothScroller. It also logs and swallows exceptions thrown while laying out children.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.logger.Logger;

public class SlowScrollLinearLayoutManager extends LinearLayoutManager {
    public static ChangeQuickRedirect redirectTarget;
    /**
     * Passed to each SlowSmoothScroller as the offset of the target's start from the start edge.
     */
    private int extraDistance;

    @Override // androidx.recyclerview.widget.RecyclerView.LayoutManager
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    public SlowScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override // androidx.recyclerview.widget.LinearLayoutManager, androidx.recyclerview.widget.RecyclerView.LayoutManager
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        AppMethodBeat.i(19788);
        if (PatchProxy.proxy(new Object[]{recyclerView, state, Integer.valueOf(position)}, this, redirectTarget, false, 7628, new Class[]{RecyclerView.class, RecyclerView.State.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19788);
            return;
        }
        // Builds a new scroller for each call; startSmoothScroll stops a smooth scroll that is
        // still running before starting this one. The target is aligned to the start edge plus
        // extraDistance instead of following the default snap rules.
        SlowSmoothScroller slowSmoothScroller = new SlowSmoothScroller(recyclerView.getContext(), this.extraDistance);
        slowSmoothScroller.setTargetPosition(position);
        startSmoothScroll(slowSmoothScroller);
        AppMethodBeat.o(19788);
    }

    @Override // androidx.recyclerview.widget.LinearLayoutManager, androidx.recyclerview.widget.RecyclerView.LayoutManager
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(19789);
        if (PatchProxy.proxy(new Object[]{recycler, state}, this, redirectTarget, false, 7629, new Class[]{RecyclerView.Recycler.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19789);
            return;
        }
        // Any Exception from the normal layout is logged instead of propagating, so a layout
        // failure does not crash the list; Errors still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.logException(e);
        }
        AppMethodBeat.o(19789);
    }
}
