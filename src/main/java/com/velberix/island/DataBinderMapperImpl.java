/*
 * Maps data-binding layouts and BR ids for the app module, and lists the mappers of each feature
 * module and library that data binding should also consult. Every public method first offers its
 * call to PatchProxy with patchRedirect. When the result reports support, the method returns the
 * redirected value; otherwise it answers from the static tables at the bottom of the class. Each
 * exit path, including the throws, pairs AppMethodBeat.i with AppMethodBeat.o using the same id,
 * so any new return must do the same.
 */
package com.velberix.island;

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
   * Static hook passed to every PatchProxy.proxy call in this class; while it leaves a method
   * unsupported, the method's own body runs.
   */
  public static ChangeQuickRedirect patchRedirect;
  

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    AppMethodBeat.i(11497);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, view, new Integer(layoutId)}, this, patchRedirect, false, 12, new Class[]{DataBindingComponent.class, View.class, int.class}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding viewDataBinding = (ViewDataBinding)proxy.result;
      AppMethodBeat.o(11497);
      return viewDataBinding;
    }
    // tagRequiredIds gets no entries in its static block, so get returns the default 0 for any
    // layoutId and the tag check is skipped; the method then returns null, meaning this mapper
    // supplies no binding for the view.
    if (tagRequiredIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        AppMethodBeat.o(11497);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(11497);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    AppMethodBeat.i(11498);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, views, new Integer(layoutId)}, this, patchRedirect, false, 13, new Class[]{DataBindingComponent.class, View[].class, int.class}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding viewDataBinding = (ViewDataBinding)proxy.result;
      AppMethodBeat.o(11498);
      return viewDataBinding;
    }
    // A null or empty array yields null before views[0] is read, which would otherwise throw.
    if (views == null || views.length == 0) {
      AppMethodBeat.o(11498);
      return null;
    }
    if(tagRequiredIds.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        AppMethodBeat.o(11498);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(11498);
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(11499);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 14, new Class[]{String.class}, int.class);
    if (proxy.isSupported) {
      int intValue = (Integer)proxy.result;
      AppMethodBeat.o(11499);
      return intValue;
    }
    // A null tag maps to 0, the same value returned for a tag absent from layoutIds; LayoutIds'
    // static block adds no entries, so a tag only resolves if other code has put it there.
    if (tag == null) {
      AppMethodBeat.o(11499);
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    int tmpInt = tmpVal == null ? 0 : tmpVal;
    AppMethodBeat.o(11499);
    return tmpInt;
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(11500);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 15, new Class[]{int.class}, String.class);
    if (proxy.isSupported) {
      String str = (String)proxy.result;
      AppMethodBeat.o(11500);
      return str;
    }
    // SparseArray.get returns null for a missing key: 0 gives "_all", 1 gives "viewmodel", and 2
    // gives null.
    String tmpStr = BrIds.brIdNames.get(localId);
    AppMethodBeat.o(11500);
    return tmpStr;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(11501);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 16, new Class[]{}, List.class);
    if (proxy.isSupported) {
      List list = (List)proxy.result;
      AppMethodBeat.o(11501);
      return list;
    }
    // A new list is built on every call; its initial capacity of 11 matches the eleven mappers
    // added below, with the base adapters mapper first.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.velberix.island.feed.DataBinderMapperImpl());
    result.add(new com.velberix.island.home.DataBinderMapperImpl());
    result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.launcher.DataBinderMapperImpl());
    result.add(new com.velberix.island.publish.DataBinderMapperImpl());
    result.add(new com.velberix.island.setting.DataBinderMapperImpl());
    result.add(new com.velberix.island.user.DataBinderMapperImpl());
    result.add(new com.galbelix.account.DataBinderMapperImpl());
    result.add(new com.galbelix.push.DataBinderMapperImpl());
    result.add(new com.galbelix.webview.DataBinderMapperImpl());
    AppMethodBeat.o(11501);
    return result;
  }

  public static class BrIds {
    /**
     * Maps BR ids to their field names, filled once when the class initializes.
     */
    static final SparseArray<String> brIdNames = new SparseArray<String>(3);

    static {
      AppMethodBeat.i(11503);
      brIdNames.put(0, "_all");
      brIdNames.put(1, "viewmodel");
      AppMethodBeat.o(11503);
    }
  }

  public static class LayoutIds {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);

    static {
      AppMethodBeat.i(11504);
      AppMethodBeat.o(11504);
    }
  }

  /**
   * Layout ids whose root view must carry a tag; getDataBinder throws when an id here maps to a
   * positive value and the view's tag is null.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);
  static {
    AppMethodBeat.i(11502);
    AppMethodBeat.o(11502);
  }
}
