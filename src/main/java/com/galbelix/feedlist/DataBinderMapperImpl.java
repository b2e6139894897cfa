/*
 * Maps data-binding layouts and binding ids for this module, which registers no layouts of its
 * own. tagRequiredIds and layoutIds are empty, so getDataBinder returns null and getLayoutId
 * returns 0 for every input. brIds holds only id 0 mapped to "_all". collectDependencies returns
 * the base-adapters mapper as this mapper's one dependency. Each public method first lets
 * PatchProxy supply a result and returns it when the proxy reports the call as supported.
 */
package com.galbelix.feedlist;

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
   * Empty, and SparseIntArray.get returns 0 for a missing key, so the `> 0` tag checks in both
   * getDataBinder methods never fire while it stays empty.
   */
  private static final SparseIntArray tagRequiredIds;
  static {
    AppMethodBeat.i(19531);
    tagRequiredIds = new SparseIntArray(0);
    AppMethodBeat.o(19531);
  }

  /**
   * Nested holder, so the map is built by the class initializer the first time getLayoutId reads
   * it.
   */
  public static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIds;
    static {
      AppMethodBeat.i(19533);
      layoutIds = new HashMap<>(0);
      AppMethodBeat.o(19533);
    }
  }

  public static class BrIdLookup {
    static final SparseArray<String> brIds;
    static {
      AppMethodBeat.i(19532);
      // Capacity 2, but only key 0 is stored.
      brIds = new SparseArray<>(2);
      brIds.put(0,"_all");
      AppMethodBeat.o(19532);
    }
  }

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    AppMethodBeat.i(19526);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, view, new Integer(layoutId)}, this, patchRedirect, false, 7361, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(19526);
      return binding;
    }
    // A layout id absent from tagRequiredIds reads as 0, so the tag check is skipped and the
    // method falls through to null.
    int localizedLayoutId = tagRequiredIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        RuntimeException e = new RuntimeException("view must have a tag");
        AppMethodBeat.o(19526);
        throw e;
      }
    }
    AppMethodBeat.o(19526);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    AppMethodBeat.i(19527);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, views, new Integer(layoutId)}, this, patchRedirect, false, 7362, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding binding = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(19527);
      return binding;
    }
    // Returns before views[0] is read, so a null or empty array cannot throw here.
    if(views == null || views.length == 0) {
      AppMethodBeat.o(19527);
      return null;
    }
    int localizedLayoutId = tagRequiredIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        RuntimeException e = new RuntimeException("view must have a tag");
        AppMethodBeat.o(19527);
        throw e;
      }
    }
    AppMethodBeat.o(19527);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(19528);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 7363, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
      // Unboxes the proxied Integer; a null result would throw NullPointerException.
      int proxiedId = (Integer) proxy.result;
      AppMethodBeat.o(19528);
      return proxiedId;
    }
    if (tag == null) {
      AppMethodBeat.o(19528);
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    // An unknown tag maps to 0, the same value a null tag gets.
    int localId = tmpVal != null ? tmpVal.intValue() : 0;
    AppMethodBeat.o(19528);
    return localId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(19529);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 7364, new Class[]{Integer.TYPE}, String.class);
    if (proxy.isSupported) {
      String proxiedName = (String) proxy.result;
      AppMethodBeat.o(19529);
      return proxiedName;
    }
    // SparseArray.get returns null for an absent key: 0 gives "_all", and any other id gives null.
    String tmpVal = BrIdLookup.brIds.get(localId);
    AppMethodBeat.o(19529);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(19530);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7365, new Class[0], List.class);
    if (proxy.isSupported) {
      List proxiedList = (List) proxy.result;
      AppMethodBeat.o(19530);
      return proxiedList;
    }
    // Holds exactly one entry, the base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    AppMethodBeat.o(19530);
    return result;
  }

}
