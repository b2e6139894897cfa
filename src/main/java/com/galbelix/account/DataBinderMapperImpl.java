/*
 * Answers the data binding runtime's lookups for this module: creating bindings, turning layout
 * tags into ids, naming variable ids and listing the other modules' mappers to consult. Each
 * method first hands its arguments to PatchProxy with the static redirect and returns that result
 * when isSupported is true. Otherwise it runs its own lookup against three static tables. Every
 * exit, including the throwing ones, calls AppMethodBeat.o with the same id passed to
 * AppMethodBeat.i on entry, so the two calls must stay paired when a branch is added.
 */
package com.galbelix.account;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Static redirect shared by every method here; each method passes its own fixed index alongside
   * it in the PatchProxy call.
   */
  public static ChangeQuickRedirect redirect;

  public static class LayoutIdMap {

    /**
     * Maps layout tag strings to layout resource ids; it is created empty, so getLayoutId falls
     * back to 0 for every tag.
     */
    static final HashMap<String, Integer> layoutIds;

    static {
      AppMethodBeat.i(16828);
      layoutIds = new HashMap<String, Integer>(0);
      AppMethodBeat.o(16828);
    }
  }

  /**
   * Layout ids whose root view must carry a tag. SparseIntArray.get returns 0 for an absent key,
   * and this table is created empty, so the tag checks in getDataBinder see 0 for every layout id.
   */
  private static final SparseIntArray tagRequiredLayouts;

  static {
    AppMethodBeat.i(16826);
    tagRequiredLayouts = new SparseIntArray(0);
    AppMethodBeat.o(16826);
  }

  public static class BrIdMap {

    /**
     * Maps variable ids to names; only id 0 is filled, as "_all", so convertBrIdToString returns
     * null for any other id.
     */
    static final SparseArray<String> brIds;

    static {
      AppMethodBeat.i(16827);
      brIds = new SparseArray<String>(2);
      brIds.put(0, "_all");
      AppMethodBeat.o(16827);
    }
  }

  /**
   * Never builds a binding itself: unpatched, it returns null for every layout. A layout listed in
   * tagRequiredLayouts whose view has no tag throws instead, and AppMethodBeat.o runs before the
   * throw so the trace still closes.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    AppMethodBeat.i(16821);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, redirect, false, 4235, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(16821);
      return binding;
    } else {
      if (tagRequiredLayouts.get(layoutId) > 0) {
        if (view.getTag() == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(16821);
          throw exception;
        } else {
          AppMethodBeat.o(16821);
          return null;
        }
      }
      AppMethodBeat.o(16821);
      return null;
    }
  }

  /**
   * Applies the single-view rule to the first view of the array; a null or empty array returns
   * null before views[0] is read, since reading it would otherwise throw.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    AppMethodBeat.i(16822);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, redirect, false, 4236, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(16822);
      return binding;
    } else {
      if (views == null || views.length == 0) {
        AppMethodBeat.o(16822);
        return null;
      }
      if (tagRequiredLayouts.get(layoutId) > 0) {
        if (views[0].getTag() == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(16822);
          throw exception;
        } else {
          AppMethodBeat.o(16822);
          return null;
        }
      }
      AppMethodBeat.o(16822);
      return null;
    }
  }

  /**
   * Resolves a tag to a layout id, with 0 meaning no match: a null tag and a tag missing from
   * layoutIds both give 0, so getLayoutId("x") returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(16823);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tag}, this, redirect, false, 4237, new Class[]{String.class}, Integer.TYPE);
    if (proxyResult.isSupported) {
      int patchedValue = (Integer) proxyResult.result;
      AppMethodBeat.o(16823);
      return patchedValue;
    } else {
      if (tag == null) {
        AppMethodBeat.o(16823);
        return 0;
      }
      Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
      // Unboxing a missing entry would throw NullPointerException, so null is mapped to 0 here.
      int layoutId = tmpVal == null ? 0 : tmpVal;
      AppMethodBeat.o(16823);
      return layoutId;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(16824);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, redirect, false, 4238, new Class[]{Integer.TYPE}, String.class);
    if (proxyResult.isSupported) {
      String patchedValue = (String) proxyResult.result;
      AppMethodBeat.o(16824);
      return patchedValue;
    } else {
      String tmpVal = BrIdMap.brIds.get(localId);
      AppMethodBeat.o(16824);
      return tmpVal;
    }
  }

  /**
   * Lists the mappers of the seven modules this one depends on, matching the list's initial
   * capacity; the data binding runtime also consults them, so layouts and ids from those modules
   * resolve through them. Each unpatched call builds new instances.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(16825);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, redirect, false, 4239, new Class[0], List.class);
    if (proxyResult.isSupported) {
      List patchedValue = (List) proxyResult.result;
      AppMethodBeat.o(16825);
      return patchedValue;
    } else {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
      result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
      result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
      result.add(new com.galbelix.account.export.DataBinderMapperImpl());
      result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
      result.add(new com.galbelix.webview.DataBinderMapperImpl());
      AppMethodBeat.o(16825);
      return result;
    }
  }
}
