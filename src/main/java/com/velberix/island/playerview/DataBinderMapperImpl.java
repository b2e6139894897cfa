/*
 * Serves the data binding lookups for the player view module: tag to layout id, binding id to
 * name, and layout id to binding, and lists five other modules' mappers the runtime should also
 * consult, among them the player library's. The module declares no bound layouts, so the tag and
 * layout tables are empty and binding id 0, named "_all", is the only name it knows. Each method
 * lets an installed patch answer first through PatchProxy and brackets its body with matching
 * AppMethodBeat.i and AppMethodBeat.o calls on every return or throw.
 */
package com.velberix.island.playerview;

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
    public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Layout ids whose root view needs a tag map to a positive value; the array starts empty and is
   * never filled here, so lookups read the default 0.
   */
  private static final SparseIntArray tagRequiredIds;

  static {
      AppMethodBeat.i(14795);
      tagRequiredIds = new SparseIntArray(0);
      AppMethodBeat.o(14795);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      AppMethodBeat.i(14790);
    // Passes the boxed arguments, a method number and the parameter types to PatchProxy; a
    // supported result is cast and returned as the binding.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 2557, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
        ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
        AppMethodBeat.o(14790);
        return viewDataBinding;
    }
    // check if layoutId is registered for tag
    if(tagRequiredIds.get(layoutId) > 0){
        // tag should not be null
        if (view.getTag() == null) {
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14790);
            throw runtimeException;
        }
    }
    AppMethodBeat.o(14790);
    // Returns null for every layout id that reaches this line, as no binding class exists for this
    // module's layouts.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
      AppMethodBeat.i(14791);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, changeQuickRedirect, false, 2558, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
        ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
        AppMethodBeat.o(14791);
        return viewDataBinding;
    }
    // Guards views[0] below: a null or zero-length array returns null at once.
    if(views == null || views.length == 0) {
        AppMethodBeat.o(14791);
        return null;
    }
    // check if layoutId is registered for tag
    if(tagRequiredIds.get(layoutId) > 0){
        // tag should not be null
        if (views[0].getTag() == null) {
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14791);
            throw runtimeException;
        }
    }
    AppMethodBeat.o(14791);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
      AppMethodBeat.i(14792);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, changeQuickRedirect, false, 2559, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
        int intValue = (Integer) proxy.result;
        AppMethodBeat.o(14792);
        return intValue;
    }
    // Null tags return 0 without touching the map, matching the result for tags that are not
    // registered.
    if (tag == null) {
        AppMethodBeat.o(14792);
        return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    int returnVal = tmpVal == null ? 0 : tmpVal;
    AppMethodBeat.o(14792);
    return returnVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
      AppMethodBeat.i(14793);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, changeQuickRedirect, false, 2560, new Class[]{Integer.TYPE}, String.class);
    if (proxy.isSupported) {
        String str = (String) proxy.result;
        AppMethodBeat.o(14793);
        return str;
    }
    // Looks up the name by id; with only key 0 stored, convertBrIdToString(5) returns null.
    String tmpVal = BrIds.brIdNames.get(localId);
    AppMethodBeat.o(14793);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
      AppMethodBeat.i(14794);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2561, new Class[0], List.class);
    if (proxy.isSupported) {
        List list = (List) proxy.result;
        AppMethodBeat.o(14794);
        return list;
    }
    // Each call returns a new five-element list; unlike the launcher mapper it includes the player
    // mapper and leaves out the home, account and webview ones.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
    result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
    result.add(new com.galbelix.player.DataBinderMapperImpl());
    AppMethodBeat.o(14794);
    return result;
  }
  public static class BrIds {
      static final SparseArray<String> brIdNames;
      static {
          AppMethodBeat.i(14796);
          brIdNames = new SparseArray<String>(2);
          brIdNames.put(0, "_all");
          AppMethodBeat.o(14796);
      }
  }
  /**
   * Tag-to-layout table behind getLayoutId, created with no entries.
   */
  public static class LayoutIds {
      static final HashMap<String, Integer> layoutIdMap;
      static {
          AppMethodBeat.i(14797);
          layoutIdMap = new HashMap<String, Integer>(0);
          AppMethodBeat.o(14797);
      }
  }
}
