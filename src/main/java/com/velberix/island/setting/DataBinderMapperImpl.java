/*
 * Maps data-binding layout ids and binding-variable ids for the settings module, and lists the
 * mappers of the other modules it depends on. Every override first asks PatchProxy.proxy for a
 * replacement result and returns that result when isSupported is set; otherwise it runs its own
 * body. Each method brackets its work with AppMethodBeat.i and o using one id, and calls o on
 * every exit, including just before a throw. The lookups read three static tables built in static
 * initializers: INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.sKeys hold no entries, and
 * InnerBrLookup.sKeys maps only 0 to "_all".
 */
package com.velberix.island.setting;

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
   * Layout-id table read by both getDataBinder overloads; it is created with no entries, so get
   * returns its default 0 for every id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

  static {
    AppMethodBeat.i(15624);
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
    AppMethodBeat.o(15624);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    AppMethodBeat.i(15619);
    // The Object array and Class array must list the parameters in the same order as the
    // signature, with layoutId boxed to fit the Object array.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, view, new Integer(layoutId)}, this, changeQuickRedirect, false, 3249, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding result = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(15619);
      return result;
    } else {
      // With the table empty, any layoutId, for example 7, gives 0, so the tag check is skipped
      // and the method returns null.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        final Object tag = view.getTag();
        if(tag == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          // o is called before the throw so the i/o pair stays balanced on this exit as well.
          AppMethodBeat.o(15619);
          throw exception;
        }
      }
      AppMethodBeat.o(15619);
      return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    AppMethodBeat.i(15620);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bindingComponent, views, new Integer(layoutId)}, this, changeQuickRedirect, false, 3250, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
    if (proxy.isSupported) {
      ViewDataBinding result = (ViewDataBinding) proxy.result;
      AppMethodBeat.o(15620);
      return result;
    } else {
      // A null or empty array returns null before views[0] is read, which would otherwise throw.
      if(views == null || views.length == 0) {
        AppMethodBeat.o(15620);
        return null;
      }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        // Only the first view's tag is checked; the other views in the array are never read.
        final Object tag = views[0].getTag();
        if(tag == null) {
          RuntimeException exception = new RuntimeException("view must have a tag");
          AppMethodBeat.o(15620);
          throw exception;
        }
      }
      AppMethodBeat.o(15620);
      return null;
    }
  }

  @Override
  public int getLayoutId(String tag) {
    AppMethodBeat.i(15621);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, changeQuickRedirect, false, 3251, new Class[]{String.class}, Integer.TYPE);
    if (proxy.isSupported) {
      int result = ((Integer) proxy.result).intValue();
      AppMethodBeat.o(15621);
      return result;
    } else {
      // A null tag returns 0 at once, without a map lookup.
      if (tag == null) {
        AppMethodBeat.o(15621);
        return 0;
      }
      Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
      // A missing key yields null from the map, which is turned into 0 here rather than unboxed;
      // with sKeys empty, every tag gives 0.
      int layoutId = tmpVal == null ? 0 : tmpVal;
      AppMethodBeat.o(15621);
      return layoutId;
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    AppMethodBeat.i(15622);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeQuickRedirect, false, 3252, new Class[]{Integer.TYPE}, String.class);
    if (proxy.isSupported) {
      String result = (String) proxy.result;
      AppMethodBeat.o(15622);
      return result;
    }
    // SparseArray.get returns null for absent keys, so id 0 gives "_all" and any other id, for
    // example 5, gives null.
    String name = InnerBrLookup.sKeys.get(id);
    AppMethodBeat.o(15622);
    return name;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(15623);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3253, new Class[0], List.class);
    if (proxy.isSupported) {
      List result = (List) proxy.result;
      AppMethodBeat.o(15623);
      return result;
    } else {
      // Capacity 7 matches the seven mappers added below; each call builds a new list with new
      // mapper instances, so callers can change the result without affecting later calls.
      ArrayList<DataBinderMapper> result = new ArrayList<>(7);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
      result.add(new com.velberix.island.setting.export.DataBinderMapperImpl());
      result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
      result.add(new com.galbelix.account.export.DataBinderMapperImpl());
      result.add(new com.galbelix.upgrade.DataBinderMapperImpl());
      result.add(new com.galbelix.webview.DataBinderMapperImpl());
      AppMethodBeat.o(15623);
      return result;
    }
  }

  /**
   * Binding-variable id to name table used by convertBrIdToString; it holds one entry, 0 mapped to
   * "_all".
   */
  public static class InnerBrLookup {
    static final SparseArray<String> sKeys;

    static {
      AppMethodBeat.i(15625);
      sKeys = new SparseArray<>(2);
      sKeys.put(0, "_all");
      AppMethodBeat.o(15625);
    }
  }

  /**
   * Tag to layout id table used by getLayoutId; it is created with no entries, so every lookup
   * misses.
   */
  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys;

    static {
      AppMethodBeat.i(15626);
      sKeys = new HashMap<>(0);
      AppMethodBeat.o(15626);
    }
  }
}
