/*
 * Serves as the data-binding mapper for the settings export module: it resolves layout ids,
 * binding-variable names and tags from static tables, and names its only dependency, the
 * base-adapters mapper. Every override first offers the call to PatchProxy.proxy and returns the
 * proxy's result when isSupported is set; otherwise it runs the local body. Each method opens with
 * AppMethodBeat.i and calls o with the same id on every exit, including before the throw. The
 * layout tables are built empty and the variable table holds just 0 mapped to "_all", so binder
 * lookups end in null and tag lookups end in 0.
 */
package com.velberix.island.setting.export;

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
   * Read by both getDataBinder overloads; with no entries put, get falls back to 0 for every key.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

  static {
    AppMethodBeat.i(15878);
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
    AppMethodBeat.o(15878);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    AppMethodBeat.i(15873);
    // layoutId is boxed into the argument array, and the Class array must match the parameter
    // types in order.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 3452, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding result = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(15873);
      return result;
    } else {
      // For any layoutId, for example 3, the empty table gives 0, so the tag check is skipped and
      // null is returned.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        final Object tag = view.getTag();
        if(tag == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          // Calling o before throwing keeps the i/o pair balanced on the error exit.
          AppMethodBeat.o(15873);
          throw exception;
        }
      }
      AppMethodBeat.o(15873);
      return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    AppMethodBeat.i(15874);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, views, new Integer(layoutId)}, this, changeQuickRedirect, false, 3453, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding result = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(15874);
      return result;
    } else {
      // Returning early here keeps views[0] from being read on a null or empty array.
      if(views == null || views.length == 0) {
        AppMethodBeat.o(15874);
        return null;
      }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        // Only the first view's tag is examined.
        final Object tag = views[0].getTag();
        if(tag == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(15874);
          throw exception;
        }
      }
      AppMethodBeat.o(15874);
      return null;
    }
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(15875);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, changeQuickRedirect, false, 3454, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
      int result = ((Integer) proxy.result).intValue();
      AppMethodBeat.o(15875);
      return result;
    } else {
      // A null tag short-circuits to 0.
      if (tag == null) {
        AppMethodBeat.o(15875);
        return 0;
      }
      Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
      // A missed lookup gives null, mapped to 0 here instead of being unboxed; with the map empty,
      // every tag ends here as 0.
      int layoutId = tmpVal == null ? 0 : tmpVal;
      AppMethodBeat.o(15875);
      return layoutId;
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    AppMethodBeat.i(15876);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeQuickRedirect, false, 3455, new Class[]{Integer.TYPE}, String.class);
    if (proxy.isSupported) {
      String result = (String) proxy.result;
      AppMethodBeat.o(15876);
      return result;
    }
    // SparseArray.get yields null for unknown ids, so only id 0 returns a name.
    String name = InnerBrLookup.sKeys.get(id);
    AppMethodBeat.o(15876);
    return name;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(15877);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3456, new Class[0], List.class);
    if (proxy.isSupported) {
      List result = (List) proxy.result;
      AppMethodBeat.o(15877);
      return result;
    } else {
      // A fresh one-element list with a fresh base-adapters mapper is built on each call.
      ArrayList<DataBinderMapper> result = new ArrayList<>(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      AppMethodBeat.o(15877);
      return result;
    }
  }

  /**
   * Variable id to name table for convertBrIdToString; holds only 0 mapped to "_all".
   */
  public static class InnerBrLookup {
    static final SparseArray<String> sKeys;

    static {
      AppMethodBeat.i(15879);
      sKeys = new SparseArray<>(2);
      sKeys.put(0, "_all");
      AppMethodBeat.o(15879);
    }
  }

  /**
   * Tag to layout id table for getLayoutId; built empty.
   */
  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys;

    static {
      AppMethodBeat.i(15880);
      sKeys = new HashMap<>(0);
      AppMethodBeat.o(15880);
    }
  }
}
