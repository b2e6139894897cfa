/*
 * Supplies the data-binding framework's lookup hooks for this module: layout tags to layout ids,
 * binding ids to names, binders for inflated views, and the other modules' mappers to consult. Its
 * tables are static and filled in class initializers: layoutTags and LayoutIds.layoutIdMap start
 * empty, and BrIds.brNames holds only id 0. Every public method first offers the call to the
 * PatchProxy hook and returns the patched result if one is supported, then falls back to its own
 * table lookup. Each exit path, including throws, closes the AppMethodBeat entry opened at the
 * start.
 */
package com.galbelix.push;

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
  public static ChangeQuickRedirect patchRedirect;

  /**
   * Maps layout ids to internal layout keys; it is created with no entries, so get returns the
   * SparseIntArray default of 0 for any id.
   */
  private static final SparseIntArray layoutTags;

  static {
    AppMethodBeat.i(20328);
    layoutTags = new SparseIntArray(0);
    AppMethodBeat.o(20328);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mBindingComponent, View view,
      int layoutId) {
    AppMethodBeat.i(20323);
    // If a patch is registered for this method and reports isSupported, its result replaces the
    // whole body; otherwise execution continues below.
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{mBindingComponent, view, new Integer(layoutId)}, this, patchRedirect, false,
        8220,
        new Class[]{DataBindingComponent.class, View.class, int.class},
        ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding ret = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(20323);
      return ret;
    }
    // A positive key marks a known binding layout, whose root view must carry a tag set at
    // inflation. With the empty table the value is 0, so the check is skipped and null is
    // returned, meaning this mapper produces no binder for the layout.
    int localizedLayoutId = layoutTags.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        RuntimeException e = new RuntimeException("view must have a tag");
        // The trace exit is recorded before throwing so the entry and exit calls stay paired.
        AppMethodBeat.o(20323);
        throw e;
      }
    }
    AppMethodBeat.o(20323);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mBindingComponent, View[] views,
      int layoutId) {
    AppMethodBeat.i(20324);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{mBindingComponent, views, new Integer(layoutId)}, this, patchRedirect, false,
        8221,
        new Class[]{DataBindingComponent.class, View[].class, int.class},
        ViewDataBinding.class);
    if (proxyResult.isSupported) {
      ViewDataBinding ret = (ViewDataBinding) proxyResult.result;
      AppMethodBeat.o(20324);
      return ret;
    }
    // Null or empty arrays return null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      AppMethodBeat.o(20324);
      return null;
    }
    int localizedLayoutId = layoutTags.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      Object tag = views[0].getTag();
      if(tag == null) {
        RuntimeException e = new RuntimeException("view must have a tag");
        AppMethodBeat.o(20324);
        throw e;
      }
    }
    AppMethodBeat.o(20324);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(20325);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 8222,
        new Class[]{String.class}, int.class);
    if (proxyResult.isSupported) {
      int ret = (Integer) proxyResult.result;
      AppMethodBeat.o(20325);
      return ret;
    }
    // A null tag yields 0, the same result as a tag missing from layoutIdMap.
    if (tag == null) {
      AppMethodBeat.o(20325);
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    int ret = tmpVal == null ? 0 : tmpVal.intValue();
    AppMethodBeat.o(20325);
    return ret;
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(20326);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 8223,
        new Class[]{ int.class}, String.class);
    if (proxyResult.isSupported) {
      String ret = (String) proxyResult.result;
      AppMethodBeat.o(20326);
      return ret;
    }
    // SparseArray.get returns null for ids that are not present; only id 0 ("_all") is registered,
    // so any other id yields null.
    String ret = BrIds.brNames.get(localId);
    AppMethodBeat.o(20326);
    return ret;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(20327);
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 8224,
        new Class[0], List.class);
    if (proxyResult.isSupported) {
      List ret = (List) proxyResult.result;
      AppMethodBeat.o(20327);
      return ret;
    }
    // The framework also consults these three mappers, from the base adapters library and two
    // other modules; the initial capacity of 3 matches the entries added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
    result.add(new com.galbelix.account.export.DataBinderMapperImpl());
    AppMethodBeat.o(20327);
    return result;
  }

  /**
   * Binding-id to name table read by convertBrIdToString, filled once when the class is first
   * used.
   */
  public static class BrIds {
    static final SparseArray<String> brNames;

    static {
      AppMethodBeat.i(20329);
      brNames = new SparseArray<String>(2);
      brNames.put(0, "_all");
      AppMethodBeat.o(20329);
    }
  }

  /**
   * Layout-tag to layout-id table read by getLayoutId; it is created empty, so every lookup misses
   * and yields 0.
   */
  public static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap;

    static {
      AppMethodBeat.i(20330);
      layoutIdMap = new HashMap<String, Integer>(0);
      AppMethodBeat.o(20330);
    }
  }
}
