/*
 * A GridLayoutManager that takes each item's span size from the adapter's view objects and reports
 * each finished layout pass to an optional listener. The span lookup is installed in the
 * constructor and reads the adapter on every call, so span sizes follow the current data without
 * rebuilding the manager.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MultiColumnGridLayoutManager extends GridLayoutManager {
    public static ChangeQuickRedirect redirectTarget;
    private LayoutCompletedListener layoutListener;

    public MultiColumnGridLayoutManager(Context context, int spanCount, final CommonRecyclerViewAdapter adapter, LayoutCompletedListener listener) {
        super(context, spanCount);
        AppMethodBeat.i(19785);
        this.layoutListener = listener;
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { // from class: com.galbelix.feedlist.common_recycler_layout.MultiColumnGridLayoutManager.1
            public static ChangeQuickRedirect redirectTarget;

            @Override
            public int getSpanSize(int position) {
                AppMethodBeat.i(19787);
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(position)}, this, redirectTarget, false, 7627, new Class[]{Integer.TYPE}, Integer.TYPE);
                if (proxy.isSupported) {
                    int intValue = ((Integer) proxy.result).intValue();
                    AppMethodBeat.o(19787);
                    return intValue;
                }
                // Positions outside 0 to getItemCount()-1, a missing adapter or a null view object
                // fall back to getSpanCount(), so such an item fills a whole row. Otherwise the
                // view object's own size is used, and GridLayoutManager rejects a size larger than
                // the span count.
                int spanSize = (adapter == null || position < 0 || position >= adapter.getItemCount() || adapter.getViewObject(position) == null) ? MultiColumnGridLayoutManager.this.getSpanCount() : adapter.getViewObject(position).getSpanSize();
                AppMethodBeat.o(19787);
                return spanSize;
            }
        });
        AppMethodBeat.o(19785);
    }

    @Override // androidx.recyclerview.widget.GridLayoutManager, androidx.recyclerview.widget.LinearLayoutManager, androidx.recyclerview.widget.RecyclerView.LayoutManager
    public void onLayoutCompleted(RecyclerView.State state) {
        AppMethodBeat.i(19786);
        if (PatchProxy.proxy(new Object[]{state}, this, redirectTarget, false, 7626, new Class[]{RecyclerView.State.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19786);
            return;
        }
        // The superclass finishes its own completion steps first, so the listener sees the layout
        // already done; a null listener is skipped.
        super.onLayoutCompleted(state);
        if (this.layoutListener != null) {
            this.layoutListener.onLayoutCompleted(state);
        }
        AppMethodBeat.o(19786);
    }
}
