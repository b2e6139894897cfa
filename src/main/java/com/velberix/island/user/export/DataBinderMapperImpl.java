/*
 * Serves the data binding runtime's lookups for the user export module: binding creation, tag to
 * layout id, variable id to name, and the mappers of the modules it depends on. Every method first
 * offers its call to PatchProxy through the static redirect and returns that result when
 * isSupported is true. Otherwise it reads one of three static tables. AppMethodBeat.i on entry is
 * matched by AppMethodBeat.o with the same id on each return and before each throw.
 */
package com.velberix.island.user.export;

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
   * Shared PatchProxy redirect; each method pairs it with its own fixed index.
   */
  public static ChangeQuickRedirect redirect;

  public static class LayoutIdMap {

    /**
     * Tag to layout id table, created empty, so the unpatched getLayoutId returns 0.
     */
    static final HashMap<String, Integer> layoutIds;

    static {
      AppMethodBeat.i(16074);
      layoutIds = new HashMap<String, Integer>(0);
      AppMethodBeat.o(16074);
    }
  }

  /**
   * Layout ids that require a tagged view; SparseIntArray.get yields 0 for an absent id, and this
   * table is created empty, so the tag check sees 0 for every layout id.
   */
  private static final SparseIntArray tagRequiredLayouts;

  static {
    AppMethodBeat.i(16072);
    tagRequiredLayouts = new SparseIntArray(0);
    AppMethodBeat.o(16072);
  }

  public static class BrIdMap {

    /**
     * Only id 0 is filled, as "_all"; lookups for any other id return null.
     */
    static final SparseArray<String> brIds;

    static {
      AppMethodBeat.i(16073);
      brIds = new SparseArray<String>(2);
      brIds.put(0, "_all");
      AppMethodBeat.o(16073);
    }
  }

  /**
   * Unpatched, the result is null for every layout id; only a listed layout whose view has no tag
   * throws, after closing the trace with AppMethodBeat.o.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    AppMethodBeat.i(16067);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, redirect, false, 3609, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(16067);
      return binding;
    } else {
      if (tagRequiredLayouts.get(layoutId) > 0) {
        if (view.getTag() == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(16067);
          throw exception;
        } else {
          AppMethodBeat.o(16067);
          return null;
        }
      }
      AppMethodBeat.o(16067);
      return null;
    }
  }

  /**
   * Checks the first view of the array under the same tag rule; a null or empty array returns null
   * before views[0] is touched.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    AppMethodBeat.i(16068);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, redirect, false, 3610, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(16068);
      return binding;
    } else {
      if (views == null || views.length == 0) {
        AppMethodBeat.o(16068);
        return null;
      }
      if (tagRequiredLayouts.get(layoutId) > 0) {
        if (views[0].getTag() == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(16068);
          throw exception;
        } else {
          AppMethodBeat.o(16068);
          return null;
        }
      }
      AppMethodBeat.o(16068);
      return null;
    }
  }

  /**
   * A null tag returns 0 early; other tags are looked up in layoutIds, and a missing entry also
   * gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(16069);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tag}, this, redirect, false, 3611, new Class[]{String.class}, Integer.TYPE);
    if (proxyResult.isSupported) {
      int patchedValue = (Integer) proxyResult.result;
      AppMethodBeat.o(16069);
      return patchedValue;
    } else {
      if (tag == null) {
        AppMethodBeat.o(16069);
        return 0;
      }
      Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
      // A missing entry is null and would throw NullPointerException on unboxing, so it is mapped
      // to 0.
      int layoutId = tmpVal == null ? 0 : tmpVal;
      AppMethodBeat.o(16069);
      return layoutId;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(16070);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, redirect, false, 3612, new Class[]{Integer.TYPE}, String.class);
    if (proxyResult.isSupported) {
      String patchedValue = (String) proxyResult.result;
      AppMethodBeat.o(16070);
      return patchedValue;
    } else {
      String tmpVal = BrIdMap.brIds.get(localId);
      AppMethodBeat.o(16070);
      return tmpVal;
    }
  }

  /**
   * Lists the two dependency mappers, the base adapters and the feed list module, matching the
   * list's capacity of 2; the data binding runtime consults them too. Each unpatched call builds
   * new instances.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(16071);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, redirect, false, 3613, new Class[0], List.class);
    if (proxyResult.isSupported) {
      List patchedValue = (List) proxyResult.result;
      AppMethodBeat.o(16071);
      return patchedValue;
    } else {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
      AppMethodBeat.o(16071);
      return result;
    }
  }
}
