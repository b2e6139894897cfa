/*
 * Resolves data-binding lookups for this module: layout tag to layout id, BR id to property name,
 * and view to generated binding. All three tables are built empty apart from BR id 0, so unpatched
 * lookups return 0, null or "_all". Each public method first asks PatchProxy, returns a supported
 * result in place of its own, and calls AppMethodBeat.o with the id its entry opened on every
 * exit. collectDependencies adds the base-adapters mapper.
 */
package com.galbelix.player;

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

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * Created empty and never filled here, so get returns 0 for every key and the tag checks below
   * are not reached.
   */
  private static final SparseIntArray bindableIds;

  static {
    AppMethodBeat.i(20194);
    bindableIds=new SparseIntArray(0);

      AppMethodBeat.o(20194);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int fingerCrack) {
      AppMethodBeat.i(20189);
    // A supported patch result is cast to ViewDataBinding and returned instead of the lookup.
    PatchProxyResult patchProxyResult= PatchProxy.proxy(new Object[]{bindingComponent,view,new Integer(fingerCrack)},this,changeQuickRedirect,false,8111,new Class[]{DataBindingComponent.class,View.class,Integer.TYPE},ViewDataBinding.class);if(patchProxyResult.isSupported){ViewDataBinding viewDataBinding= (ViewDataBinding)patchProxyResult.result;
        AppMethodBeat.o(20189);
        return viewDataBinding;}
    // SparseIntArray.get yields 0 for a missing key, and 0 fails the > 0 test, so the method falls
    // through to null.
    final int localizedLayoutId = bindableIds.get(fingerCrack);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag throws only when its layout id is known.
      if(tag == null) {
          RuntimeException runtimeException=new RuntimeException("view must have a tag");
          AppMethodBeat.o(20189);
          throw runtimeException;
      }
    }
      AppMethodBeat.o(20189);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int fingerCrack) {
      AppMethodBeat.i(20190);
    PatchProxyResult patchProxyResult= PatchProxy.proxy(new Object[]{bindingComponent,view,new Integer(fingerCrack)},this,changeQuickRedirect,false,8112,new Class[]{DataBindingComponent.class,View[].class,Integer.TYPE},ViewDataBinding.class);if(patchProxyResult.isSupported){ViewDataBinding viewDataBinding= (ViewDataBinding)patchProxyResult.result;
        AppMethodBeat.o(20190);
        return viewDataBinding;}
    // A null or empty array returns null before view[0] is read.
    if(view == null || view.length == 0) {
        AppMethodBeat.o(20190);
        return null;
    }
    final int localizedLayoutId = bindableIds.get(fingerCrack);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
          RuntimeException runtimeException=new RuntimeException("view must have a tag");
          AppMethodBeat.o(20190);
          throw runtimeException;
      }
    }
      AppMethodBeat.o(20190);
    return null;
  }

  @Override
  public int getLayoutId(String fingerCrack) {
      AppMethodBeat.i(20191);
    PatchProxyResult patchProxyResult= PatchProxy.proxy(new Object[]{fingerCrack},this,changeQuickRedirect,false,8113,new Class[]{String.class},Integer.TYPE);if(patchProxyResult.isSupported){int intValue= (Integer)patchProxyResult.result;
        AppMethodBeat.o(20191);
        return intValue;}
    // A null tag returns 0 before the map lookup.
    if(fingerCrack == null) {
        AppMethodBeat.o(20191);
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(fingerCrack);
    // An unknown tag maps to 0; since the map is built empty, every tag gives 0.
    int returnVal = tmpVal == null ? 0 : tmpVal.intValue();
      AppMethodBeat.o(20191);
    return returnVal;
  }

  @Override
  public String convertBrIdToString(int fingerCrack) {
      AppMethodBeat.i(20192);
    PatchProxyResult patchProxyResult= PatchProxy.proxy(new Object[]{new Integer(fingerCrack)},this,changeQuickRedirect,false,8114,new Class[]{Integer.TYPE},String.class);if(patchProxyResult.isSupported){String str= (String)patchProxyResult.result;
        AppMethodBeat.o(20192);
        return str;}
    // SparseArray.get returns null for a missing key; only id 0 is present, so
    // convertBrIdToString(0) gives "_all" and convertBrIdToString(5) gives null.
    String tmpVal = BrIds.brIdMap.get(fingerCrack);
      AppMethodBeat.o(20192);
    return tmpVal;
  }

  /**
   * Holder whose static map is built the first time the class is used; it stays empty, so
   * getLayoutId finds nothing.
   */
  public static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap;
    static {
        AppMethodBeat.i(20196);
      layoutIdMap=new HashMap<String, Integer>(0);

        AppMethodBeat.o(20196);
    }
  }

  public static class BrIds {
    static final SparseArray<String> brIdMap;
    static {
        AppMethodBeat.i(20195);
      // Capacity 2 is only the starting size; one entry is put.
      brIdMap=new SparseArray<String>(2);
      brIdMap.put(0,"_all");

        AppMethodBeat.o(20195);
    }
  }


  @Override
  public List<DataBinderMapper> collectDependencies() {
      AppMethodBeat.i(20193);
    PatchProxyResult patchProxyResult= PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,8115,new Class[0],List.class);if(patchProxyResult.isSupported){List list= (List)patchProxyResult.result;
        AppMethodBeat.o(20193);
        return list;}
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result=new ArrayList<DataBinderMapper>(1);

    // Returned so the data-binding runtime can also consult the base adapters mapper for ids this
    // mapper does not hold.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      AppMethodBeat.o(20193);
    return result;
  }
}
