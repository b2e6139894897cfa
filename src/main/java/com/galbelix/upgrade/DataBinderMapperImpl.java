/*
 * Supplies the data binding runtime with this module's layout and binding-id lookups, backed by
 * three static tables: layoutTagFlags, BrIdLookup.brIdNames and LayoutIdLookup.layoutIds. Each
 * overridden method first offers the call to PatchProxy; when the proxy reports isSupported, its
 * result is returned and the local body is skipped. Otherwise the tables answer: with no layout
 * entries, getDataBinder returns null, getLayoutId returns 0, and only id 0 resolves to a name.
 * collectDependencies hands the runtime one further mapper, from the base adapters library, to
 * consult. AppMethodBeat.i and o bracket each method with the same number, and o runs on each
 * return or throw path.
 */
package com.galbelix.upgrade;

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
   * Nothing is ever put into this table, and SparseIntArray.get yields 0 for a missing key, so
   * with these contents the tag checks in both getDataBinder methods never reach the throw.
   */
  private static final SparseIntArray layoutTagFlags;

  static  {
    AppMethodBeat.i(20360);
    layoutTagFlags = new SparseIntArray(0);
    AppMethodBeat.o(20360);
  }

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    AppMethodBeat.i(20355);
    // The array holds the arguments, with layoutId boxed, alongside this overload's own number and
    // its parameter and return types, so a patch can replace exactly this method and not the
    // View[] overload.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 8251, new Class[]{DataBindingComponent.class, View.class, int.class}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(20355);
      return viewDataBinding;
    } else {

      int localizedLayoutId = layoutTagFlags.get(layoutId);
      if(localizedLayoutId > 0) {
        Object tag = view.getTag();
        if(tag == null) {
          // The trace bracket is closed before throwing so the exit is still recorded.
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(20355);
          throw exception;
        }
      }
      AppMethodBeat.o(20355);
      return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    AppMethodBeat.i(20356);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 8252, new Class[]{DataBindingComponent.class, View[].class, int.class}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(20356);
      return viewDataBinding;
    } else {

      // A null or empty array returns null before the table is read; only the first view's tag is
      // checked.
      if(view != null && view.length != 0) {
        int localizedLayoutId = layoutTagFlags.get(layoutId);
        if(localizedLayoutId > 0) {
          Object tag = view[0].getTag();
          if(tag == null) {
            RuntimeException exception = new RuntimeException("view must have a tag");
            AppMethodBeat.o(20356);
            throw exception;
          }
        }
        AppMethodBeat.o(20356);
        return null;
      } else {
        AppMethodBeat.o(20356);
        return null;
      }
    }
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(20357);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, changeQuickRedirect, false, 8253, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
      int intValue = ((Integer) proxy.result).intValue();
      AppMethodBeat.o(20357);
      return intValue;
    } else {
      int layoutId = 0;
      if(tag == null) {
        AppMethodBeat.o(20357);
        return layoutId;
      } else {
        // HashMap.get returns null for an unknown tag, so the unboxing is guarded and such tags
        // yield 0.
        Integer boxedLayoutId = LayoutIdLookup.layoutIds.get(tag);
        if(boxedLayoutId != null) {
          layoutId = boxedLayoutId.intValue();
        }
        AppMethodBeat.o(20357);
        return layoutId;
      }
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    AppMethodBeat.i(20358);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{localId}, this, changeQuickRedirect, false, 8254, new Class[]{int.class}, String.class);
    if (proxy.isSupported) {
      String str = (String) proxy.result;
      AppMethodBeat.o(20358);
      return str;
    } else {
      // SparseArray.get returns null for any id but 0, which maps to "_all".
      String brIdName = BrIdLookup.brIdNames.get(localId);
      AppMethodBeat.o(20358);
      return brIdName;
    }
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(20359);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8255, new Class[0], List.class);
    if (proxy.isSupported) {
      List list = (List) proxy.result;
      AppMethodBeat.o(20359);
      return list;
    } else {
      ArrayList dependencies = new ArrayList(1);
      dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      AppMethodBeat.o(20359);
      return dependencies;
    }
  }

  public static class BrIdLookup {
    static final SparseArray<String> brIdNames;

    static  {
      AppMethodBeat.i(20361);
      brIdNames = new SparseArray(2);
      brIdNames.put(0, "_all");
      AppMethodBeat.o(20361);
    }
  }

  public static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIds;

    static  {
      AppMethodBeat.i(20362);
      layoutIds = new HashMap(0);
      AppMethodBeat.o(20362);
    }
  }
}
