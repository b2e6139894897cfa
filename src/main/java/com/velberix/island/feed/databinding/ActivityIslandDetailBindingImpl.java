/*
 * Binds the activity_island_detail view tree to its fields and tracks whether a rebind is pending.
 * The public constructor maps the tree into a six-slot array using viewIndexes, and the private
 * one hands those slots to the base class. It then tags the root and calls invalidateAll, which
 * marks the binding dirty and requests a rebind. executeBindings later takes and clears those
 * flags under the same lock that hasPendingBindings reads.
 */
package com.velberix.island.feed.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.velberix.island.feed.BrIds;
import com.velberix.island.feed.R;
import com.velberix.island.feed.view.IslandDetailTopView;
import com.velberix.island.feed.viewmodels.IslandDetailViewModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * ActivityIslandDetailBinding
 */
public class ActivityIslandDetailBindingImpl extends ActivityIslandDetailBinding {
    public static ChangeQuickRedirect patchRedirect;

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Maps a view id to its slot in the bindings array. Slot 0 is kept for the root layout, so the
     * ids use 1 to 5 and the array needs 6 slots.
     */
    private static final SparseIntArray viewIndexes;

    static {
        AppMethodBeat.i(12424);
        includedLayouts = null;
        viewIndexes = new SparseIntArray();
        viewIndexes.put(R.id.app_bar_layout, 1);
        viewIndexes.put(R.id.topView_expand, 2);
        viewIndexes.put(R.id.toolbar, 3);
        viewIndexes.put(R.id.topView_collapse, 4);
        viewIndexes.put(R.id.list_layout, 5);
        AppMethodBeat.o(12424);
    }

    /**
     * Pending-change bits, guarded by synchronized (this) in every method that touches them
     * outside the constructor.
     */
    private long dirtyFlags;
    private final ConstraintLayout rootLayout;

    public ActivityIslandDetailBindingImpl(DataBindingComponent bindingComponent, View view) {
        // The 6 passed to mapBindings is the slot count, one more than the highest index in
        // viewIndexes.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, includedLayouts, viewIndexes));
        AppMethodBeat.i(12420);
        AppMethodBeat.o(12420);
    }

    private ActivityIslandDetailBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, matching onFieldChange
        // returning false. Slots are cast by index, so bindings[2] becomes the expand view and
        // bindings[4] the collapse view.
        super(bindingComponent, view, 0
                , (AppBarLayout) bindings[1]
                , (CommonRecyclerLayout) bindings[5]
                , (Toolbar) bindings[3]
                , (IslandDetailTopView) bindings[4]
                , (IslandDetailTopView) bindings[2]);
        AppMethodBeat.i(12421);
        this.dirtyFlags = -1;

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root layout's tag once mapping is done; setRootTag then attaches this binding
        // to the view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
        AppMethodBeat.o(12421);
    }

    @Override
    public void invalidateAll() {
        AppMethodBeat.i(12422);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this,
                patchRedirect, false, 703,
                new Class[0], Void.TYPE);
        if (patchProxyResult.isSupported) {
            AppMethodBeat.o(12422);
            return;
        }
        synchronized (this) {
            // Assigns rather than ORs the flags, so the -1 set in the constructor becomes 0x2
            // here.
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
        AppMethodBeat.o(12422);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        AppMethodBeat.i(12423);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(variableId), variable}, this,
                patchRedirect, false, 704,
                new Class[]{int.class, Object.class}, boolean.class);
        if (patchProxyResult.isSupported) {
            boolean result = (boolean) patchProxyResult.result;
            AppMethodBeat.o(12423);
            return result;
        }
        boolean variableSet = true;
        // Only id 1, BrIds.viewModelId, is accepted and other ids return false. The cast throws
        // ClassCastException if the value is not an IslandDetailViewModel.
        if (BrIds.viewModelId == variableId) {
            setViewModel((IslandDetailViewModel) variable);
        } else {
            variableSet = false;
        }
        AppMethodBeat.o(12423);
        return variableSet;
    }

    public void setViewModel(IslandDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void executeBindings() {
        long dirtyFlagsLocal = 0;
        // Reading and zeroing the flags in one locked block means a concurrent invalidateAll
        // cannot be lost between the two steps.
        synchronized (this) {
            dirtyFlagsLocal = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldID) {
        return false;
    }
}
