/*
 * Serves as a data-binding mapper with no layouts of its own and one dependency, the base adapters
 * mapper returned by collectDependencies. Each public method lets PatchProxy.proxy answer first
 * and runs its own body only when the proxy result is not supported. Calls to AppMethodBeat.i and
 * AppMethodBeat.o with matching numbers wrap each method and static block, and o is called before
 * every return or throw.
 */
package com.velberix.island.publish.export;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DataBinderMapperImpl类：DataBinder的Mapper的实现类
 *
 * 把依赖的library中的DataBinderMapper引入进来，放到collectDependencies集合中
 */
public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  /**
   * Shared by all PatchProxy.proxy calls below; it is not assigned anywhere in this class.
   */
  public static ChangeQuickRedirect changeQuickRedirect;

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    AppMethodBeat.i(15465);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {component,view,layoutId}, this, changeQuickRedirect, false, 3113, new Class[]{androidx.databinding.DataBindingComponent.class,android.view.View.class,int.class}, androidx.databinding.ViewDataBinding.class);
    if (localPatchProxyResult.isSupported) {
      androidx.databinding.ViewDataBinding proxyResult = (androidx.databinding.ViewDataBinding)localPatchProxyResult.result;
      AppMethodBeat.o(15465);
      return proxyResult;
    }
    // The lookup table has no entries, so get returns its default 0, the tag check is skipped and
    // null is returned for any layoutId.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        AppMethodBeat.o(15465);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(15465);
    return null;
  }

  /**
   * Handles a group of root views: an empty or null array gives null, and otherwise only views[0]
   * has its tag checked.
   */
  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    AppMethodBeat.i(15466);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {component,views,layoutId}, this, changeQuickRedirect, false, 3114, new Class[]{androidx.databinding.DataBindingComponent.class,android.view.View[].class,int.class}, androidx.databinding.ViewDataBinding.class);
    if (localPatchProxyResult.isSupported) {
      androidx.databinding.ViewDataBinding proxyResult = (androidx.databinding.ViewDataBinding)localPatchProxyResult.result;
      AppMethodBeat.o(15466);
      return proxyResult;
    }
    // Without this guard, views[0] below would throw on an empty array.
    if(views == null || views.length == 0) {
      AppMethodBeat.o(15466);
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        AppMethodBeat.o(15466);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(15466);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(15467);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {tag}, this, changeQuickRedirect, false, 3115, new Class[]{String.class}, int.class);
    if (localPatchProxyResult.isSupported) {
      int proxyResult = (int)localPatchProxyResult.result;
      AppMethodBeat.o(15467);
      return proxyResult;
    }
    // Null goes straight to 0; a non-null tag is looked up in InnerLayoutIdLookup, which is empty
    // as built, so it also gives 0.
    if (tag == null) {
      AppMethodBeat.o(15467);
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    int layoutId = tmpVal == null ? 0 : tmpVal;
    AppMethodBeat.o(15467);
    return layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(15468);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {localId}, this, changeQuickRedirect, false, 3116, new Class[]{int.class}, String.class);
    if (localPatchProxyResult.isSupported) {
      String proxyResult = (String)localPatchProxyResult.result;
      AppMethodBeat.o(15468);
      return proxyResult;
    }
    // Only key 0 is present, mapped to "_all"; any other id yields null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    AppMethodBeat.o(15468);
    return tmpVal;
  }

  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(15469);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {}, this, changeQuickRedirect, false, 3117, new Class[]{}, java.util.List.class);
    if (localPatchProxyResult.isSupported) {
      java.util.List<DataBinderMapper> proxyResult = (java.util.List<DataBinderMapper>)localPatchProxyResult.result;
      AppMethodBeat.o(15469);
      return proxyResult;
    }
    // Returns a new one-element list on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    AppMethodBeat.o(15469);
    return result;
  }
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

  static {
    AppMethodBeat.i(15470);
    // Built empty and never filled in this class.
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
    AppMethodBeat.o(15470);
  }

    /**
     * Table read by convertBrIdToString, holding the single entry for id 0.
     */
    public static class InnerBrLookup {
    static final SparseArray<String> sKeys;
    static {
      AppMethodBeat.i(15471);
      sKeys = new SparseArray<String>(2);
      sKeys.put(0, "_all");
      AppMethodBeat.o(15471);
    }
  }
    /**
     * Table read by getLayoutId; it starts with no entries.
     */
    public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys;
    static {
      AppMethodBeat.i(15472);
      sKeys = new HashMap<String, Integer>(0);
      AppMethodBeat.o(15472);
    }
  }
}
