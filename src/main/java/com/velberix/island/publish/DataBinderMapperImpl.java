/*
 * Acts as a data-binding mapper that binds no layouts of its own; its main job is to hand the
 * data-binding runtime, through collectDependencies, the mappers of eight other modules and
 * libraries. Every public method first offers the call to PatchProxy.proxy with the shared
 * changeQuickRedirect field, and returns the proxy's result whenever isSupported is true. Each
 * method and static block is bracketed by AppMethodBeat.i and AppMethodBeat.o with a matching
 * number, and o runs on every exit path.
 */
package com.velberix.island.publish;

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
 * 把application依赖的其他module以及library中的DataBinderMapper引入进来，放到collectDependencies集合中
 */
public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  /**
   * Passed to every PatchProxy.proxy call in this class; nothing in this class assigns it.
   */
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * 本模块没有需要绑定的布局，只校验view是否带有tag
   */
  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    AppMethodBeat.i(15250);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {component,view,layoutId}, this, changeQuickRedirect, false, 2948, new Class[]{androidx.databinding.DataBindingComponent.class,android.view.View.class,int.class}, androidx.databinding.ViewDataBinding.class);
    if (localPatchProxyResult.isSupported) {
      androidx.databinding.ViewDataBinding proxyResult = (androidx.databinding.ViewDataBinding)localPatchProxyResult.result;
      AppMethodBeat.o(15250);
      return proxyResult;
    }
    // SparseIntArray.get gives 0 for a missing key, and the lookup table is built empty, so
    // localizedLayoutId is 0 for any layoutId and the method returns null without reading the tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // AppMethodBeat.o runs before the throw so the trace bracket opened at entry is still
        // closed when the exception leaves.
        AppMethodBeat.o(15250);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(15250);
    return null;
  }

  /**
   * Multi-view form: returns null at once for a null or empty array, otherwise checks only the
   * first view's tag, under the same empty-table rule.
   */
  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    AppMethodBeat.i(15251);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {component,views,layoutId}, this, changeQuickRedirect, false, 2949, new Class[]{androidx.databinding.DataBindingComponent.class,android.view.View[].class,int.class}, androidx.databinding.ViewDataBinding.class);
    if (localPatchProxyResult.isSupported) {
      androidx.databinding.ViewDataBinding proxyResult = (androidx.databinding.ViewDataBinding)localPatchProxyResult.result;
      AppMethodBeat.o(15251);
      return proxyResult;
    }
    if(views == null || views.length == 0) {
      AppMethodBeat.o(15251);
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        AppMethodBeat.o(15251);
        throw new RuntimeException("view must have a tag");
      }
    }
    AppMethodBeat.o(15251);
    return null;
  }

  /**
   * 根据tag获取LayoutId
   */
  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(15252);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {tag}, this, changeQuickRedirect, false, 2950, new Class[]{String.class}, int.class);
    if (localPatchProxyResult.isSupported) {
      int proxyResult = (int)localPatchProxyResult.result;
      AppMethodBeat.o(15252);
      return proxyResult;
    }
    if (tag == null) {
      AppMethodBeat.o(15252);
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key gives null from the map, which becomes 0 here instead of failing on unboxing;
    // as built, the map is empty, so every tag gives 0.
    int layoutId = tmpVal == null ? 0 : tmpVal;
    AppMethodBeat.o(15252);
    return layoutId;
  }

  /**
   * 根据BR id获取相应字符串值
   */
  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(15253);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {localId}, this, changeQuickRedirect, false, 2951, new Class[]{int.class}, String.class);
    if (localPatchProxyResult.isSupported) {
      String proxyResult = (String)localPatchProxyResult.result;
      AppMethodBeat.o(15253);
      return proxyResult;
    }
    // SparseArray.get gives null for an id with no entry; only id 0 is filled in, so
    // convertBrIdToString(0) returns "_all" and convertBrIdToString(5) returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    AppMethodBeat.o(15253);
    return tmpVal;
  }

  /**
   * 收集依赖
   */
  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(15254);
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] {}, this, changeQuickRedirect, false, 2952, new Class[]{}, java.util.List.class);
    if (localPatchProxyResult.isSupported) {
      java.util.List<DataBinderMapper> proxyResult = (java.util.List<DataBinderMapper>)localPatchProxyResult.result;
      AppMethodBeat.o(15254);
      return proxyResult;
    }
    // A new list is built on each call, sized for the eight mappers added below, and it keeps them
    // in the order they are added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.playerview.DataBinderMapperImpl());
    result.add(new com.velberix.island.publish.export.DataBinderMapperImpl());
    result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
    result.add(new com.galbelix.account.export.DataBinderMapperImpl());
    result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
    result.add(new com.galbelix.player.DataBinderMapperImpl());
    AppMethodBeat.o(15254);
    return result;
  }
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

  static {
    AppMethodBeat.i(15255);
    // Created with no entries, and nothing in the class adds to it.
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
    AppMethodBeat.o(15255);
  }

    /**
     * The id-to-name table read by convertBrIdToString.
     */
    public static class InnerBrLookup {
    static final SparseArray<String> sKeys;
    static {
      AppMethodBeat.i(15256);
      sKeys = new SparseArray<String>(2);
      sKeys.put(0, "_all");
      AppMethodBeat.o(15256);
    }
  }
    /**
     * The tag-to-layout-id table read by getLayoutId, created with no entries.
     */
    public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys;
    static {
      AppMethodBeat.i(15257);
      sKeys = new HashMap<String, Integer>(0);
      AppMethodBeat.o(15257);
    }
  }

}
