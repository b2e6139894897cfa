/*
 * Extends the stock linear layout in two ways: an exception thrown while children are laid out is
 * logged rather than propagated, and a listener given at construction hears about every completed
 * layout pass.
 */
package com.galbelix.feedlist.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.feedlist.common_recycler_layout.LayoutCompletedListener;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.logger.Logger;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * May be null; onLayoutCompleted then runs only the base behaviour.
     */
    private LayoutCompletedListener stateListener;

    public CustomLinearLayoutManager(Context context, LayoutCompletedListener stateListener) {
        super(context);
        this.stateListener = stateListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20069);
        // When PatchProxy reports the call as supported, a patch has handled it and the body is
        // skipped; AppMethodBeat.o still runs on that path, so each i has its matching o.
        if (PatchProxy.proxy(new Object[]{recycler, state}, this, changeQuickRedirect, false, 7989,
                new Class[]{RecyclerView.Recycler.class, RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(20069);
            return;
        }
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger.logException(e);
        }
        AppMethodBeat.o(20069);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        AppMethodBeat.i(20070);
        if (PatchProxy.proxy(new Object[]{state}, this, changeQuickRedirect, false, 7990,
                new Class[]{RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(20070);
            return;
        }
        // Base bookkeeping runs first, so the listener sees the state after the layout has
        // finished.
        super.onLayoutCompleted(state);
        if (stateListener != null) {
            stateListener.onLayoutCompleted(state);
        }
        AppMethodBeat.o(20070);
    }
}
