/*
 * Answers the data binding runtime's lookups for the launcher module: layout tag to layout id,
 * binding id to name, and layout id to binding object, while collectDependencies hands the runtime
 * the mappers of other modules to consult. No layouts are registered here, so both lookup tables
 * start empty and only binding id 0 has a name. Every method first offers the call to a hot patch
 * through changeQuickRedirect and closes each exit path with AppMethodBeat.o carrying the same
 * number as its opening AppMethodBeat.i.
 */
package com.velberix.island.launcher;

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
     * Patch hook read by every method; when PatchProxy reports a patch as supporting the call, the
     * patch's result is returned and the method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Holds a positive value for layout ids whose root view must be tagged; it is created empty and
   * nothing here adds to it, so get returns 0 for every id.
   */
  private static final SparseIntArray tagRequiredIds;

  static {
      AppMethodBeat.i(14742);
      tagRequiredIds = new SparseIntArray(0);
      AppMethodBeat.o(14742);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      AppMethodBeat.i(14737);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 2512, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
        ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
        AppMethodBeat.o(14737);
        return viewDataBinding;
    }
    // check if layoutId is registered for tag
    if(tagRequiredIds.get(layoutId) > 0){
        // tag should not be null
        if (view.getTag() == null) {
            // The exception is built before the trace exit so AppMethodBeat.o is still recorded
            // ahead of the throw.
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14737);
            throw runtimeException;
        }
    }
    AppMethodBeat.o(14737);
    // With no binding classes in this module, any layout id that passes the tag check gets null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
      AppMethodBeat.i(14738);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, changeQuickRedirect, false, 2513, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
        ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
        AppMethodBeat.o(14738);
        return viewDataBinding;
    }
    // Returning early on null or empty input keeps the tag check from reading views[0] of an empty
    // array.
    if(views == null || views.length == 0) {
        AppMethodBeat.o(14738);
        return null;
    }
    // check if layoutId is registered for tag
    if(tagRequiredIds.get(layoutId) > 0){
        // tag should not be null
        if (views[0].getTag() == null) {
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14738);
            throw runtimeException;
        }
    }
    AppMethodBeat.o(14738);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
      AppMethodBeat.i(14739);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, changeQuickRedirect, false, 2514, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
        int intValue = (Integer) proxy.result;
        AppMethodBeat.o(14739);
        return intValue;
    }
    // A null tag short-circuits to 0, the same value an unknown tag gets.
    if (tag == null) {
        AppMethodBeat.o(14739);
        return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    // Unboxes the stored id, using 0 when the tag is absent; with the empty map,
    // getLayoutId("layout/main_0") returns 0.
    int returnVal = tmpVal == null ? 0 : tmpVal;
    AppMethodBeat.o(14739);
    return returnVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
      AppMethodBeat.i(14740);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, changeQuickRedirect, false, 2515, new Class[]{Integer.TYPE}, String.class);
    if (proxy.isSupported) {
        String str = (String) proxy.result;
        AppMethodBeat.o(14740);
        return str;
    }
    // SparseArray.get yields null for a missing key, so id 0 gives "_all" and any other id gives
    // null.
    String tmpVal = BrIds.brIdNames.get(localId);
    AppMethodBeat.o(14740);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
      AppMethodBeat.i(14741);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2516, new Class[0], List.class);
    if (proxy.isSupported) {
        List list = (List) proxy.result;
        AppMethodBeat.o(14741);
        return list;
    }
    // A fresh list is built on each call, sized for the seven mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
    result.add(new com.galbelix.account.export.DataBinderMapperImpl());
    result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
    result.add(new com.galbelix.webview.DataBinderMapperImpl());
    AppMethodBeat.o(14741);
    return result;
  }
  public static class BrIds {
      static final SparseArray<String> brIdNames;
      static {
          AppMethodBeat.i(14743);
          brIdNames = new SparseArray<String>(2);
          brIdNames.put(0, "_all");
          AppMethodBeat.o(14743);
      }
  }
  public static class LayoutIds {
      static final HashMap<String, Integer> layoutIdMap;
      static {
          AppMethodBeat.i(14744);
          layoutIdMap = new HashMap<String, Integer>(0);
          AppMethodBeat.o(14744);
      }
  }
}
