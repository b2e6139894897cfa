/*
 * Concrete binding for the liked user list layout. The public constructor collects the layout's
 * views with mapBindings, and the private one stores the recycler view, clears its tag, tags the
 * root and marks everything dirty. mDirtyFlags, guarded by synchronized(this), records pending
 * work: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it without
 * writing to any view.
 */
package com.velberix.island.user.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velberix.island.user.ViewModelBindingIds;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class FragmentLikedUserListBindingImpl extends FragmentLikedUserListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public FragmentLikedUserListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One binding slot and no includes or extra view ids, so bindings[0] is the only view handed
    // to the superclass.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    AppMethodBeat.i(15998);
    AppMethodBeat.o(15998);
  }
  private FragmentLikedUserListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means no observable fields are tracked, which matches onFieldChange
    // returning false for every call.
    super(bindingComponent, root, 0
        , (com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout) bindings[0]
        );
    AppMethodBeat.i(15999);
    // -1 sets every bit until invalidateAll, called below, replaces it with 0x2 and requests a
    // rebind.
    mDirtyFlags = -1L;
    // Clears the tag that marked this view for mapBindings.
    this.recyclerLayout.setTag(null);
    // Ties this binding to the root view so the binding can later be looked up from that view.
    setRootTag(root);
    invalidateAll();
    AppMethodBeat.o(15999);
  }

  @Override
  public void invalidateAll() {
    AppMethodBeat.i(16000);
    if (PatchProxy.proxy(new Object[0], this, redirect2, false, 3575, new Class[0], Void.TYPE).isSupported) {
      AppMethodBeat.o(16000);
    } else {
      synchronized(this) {
        // From here hasPendingBindings returns true until executeBindings resets the flags to 0.
        mDirtyFlags = 0x2L;
      }
      requestRebind();
      AppMethodBeat.o(16000);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    AppMethodBeat.i(16001);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(variableId), variable}, this, redirect2, false, 3576, new Class[]{Integer.TYPE, Object.class}, Boolean.TYPE);
    if (proxyResult.isSupported) {
      boolean patchedValue = (Boolean) proxyResult.result;
      AppMethodBeat.o(16001);
      return patchedValue;
    } else {
      boolean variableSet = true;
      // Only the viewmodel id is accepted; any other id returns false and the value is ignored.
      if (ViewModelBindingIds.viewmodelId == variableId) {
        setViewModel((com.velberix.island.user.viewmodels.LikedUserListViewModel) variable);
      }
      else {
        variableSet = false;
      }
      AppMethodBeat.o(16001);
      return variableSet;
    }
  }

  /**
   * Stores the field only; it sets no dirty bit and requests no rebind.
   */
  @Override
  public void setViewModel(@Nullable com.velberix.island.user.viewmodels.LikedUserListViewModel ViewModel) {
    this.viewModel = ViewModel;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Reads and resets the flags in one locked step, so an invalidateAll on another thread falls
    // either before or after it and is not lost between the read and the reset.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  private long mDirtyFlags;

  public static ChangeQuickRedirect redirect2;
}
