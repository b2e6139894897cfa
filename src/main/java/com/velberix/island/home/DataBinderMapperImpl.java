/*
 * Data-binding mapper for this module, which has no binding layouts of its own: its lookup tables
 * are empty, so view lookups return null and layout lookups return 0. Its real work is
 * collectDependencies, which hands the data-binding runtime the mappers of eight other modules so
 * layouts they own can still be bound. Every override first asks the hot-patch proxy and returns
 * its result when the proxy reports the call as handled. The nested holder classes keep the id
 * tables, which are built in their static blocks the first time they are used.
 */
package com.velberix.island.home;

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
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Layout ids whose root view must carry a tag; it is created empty and never filled, so get(i)
     * yields the default 0 for any id.
     */
    private static final SparseIntArray tagRequiredIds;

    static {
        AppMethodBeat.i(14152);
        tagRequiredIds = new SparseIntArray(0);
        AppMethodBeat.o(14152);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        AppMethodBeat.i(14147);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dataBindingComponent, view, new Integer(i)}, this, quickRedirect, false, 1991,
                new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(14147);
            return viewDataBinding;
        }
        // A view is only rejected when its layout id is registered with a positive value and the
        // view has no tag; with the empty table this check always returns null.
        if (tagRequiredIds.get(i) <= 0 || view.getTag() != null) {
            AppMethodBeat.o(14147);
            return null;
        }
        RuntimeException runtimeException = new RuntimeException("view must have a tag");
        AppMethodBeat.o(14147);
        throw runtimeException;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        AppMethodBeat.i(14148);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dataBindingComponent, viewArr, new Integer(i)}, this, quickRedirect, false, 1992,
                new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(14148);
            return viewDataBinding;
        } else if (viewArr == null || viewArr.length == 0) {
            AppMethodBeat.o(14148);
            return null;
        } else {
            // Only the first view's tag is checked, the same way the single-view overload checks
            // its view.
            if (tagRequiredIds.get(i) <= 0 || viewArr[0].getTag() != null) {
                AppMethodBeat.o(14148);
                return null;
            }
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14148);
            throw runtimeException;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String str) {
        AppMethodBeat.i(14149);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, this, quickRedirect, false, 1993, new Class[]{String.class}, Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(14149);
            return intValue;
        } else if (str == null) {
            AppMethodBeat.o(14149);
            return 0;
        } else {
            Integer num = LayoutIds.layoutIdMap.get(str);
            int intValue2 = num != null ? num.intValue() : 0;
            AppMethodBeat.o(14149);
            return intValue2;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int i) {
        AppMethodBeat.i(14150);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 1994, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            String str = (String) proxy.result;
            AppMethodBeat.o(14150);
            return str;
        }
        // SparseArray.get returns null for ids that are not present; only id 0 is mapped, to
        // "_all".
        String str2 = BrIds.brIdMap.get(i);
        AppMethodBeat.o(14150);
        return str2;
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(14151);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, quickRedirect, false, 1995, new Class[0], List.class);
        if (proxy.isSupported) {
            List<DataBinderMapper> list = (List) proxy.result;
            AppMethodBeat.o(14151);
            return list;
        }
        // The capacity of 8 matches the eight mappers added below; a fresh list and fresh mapper
        // instances are built on every call.
        ArrayList arrayList = new ArrayList(8);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.home.export.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.publish.export.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.user.export.DataBinderMapperImpl());
        arrayList.add(new com.galbelix.account.export.DataBinderMapperImpl());
        arrayList.add(new com.galbelix.feedlist.DataBinderMapperImpl());
        arrayList.add(new com.galbelix.upgrade.DataBinderMapperImpl());
        AppMethodBeat.o(14151);
        return arrayList;
    }

    /**
     * Holder for binding-resource id names; its static block runs when brIdMap is first read.
     */
    public static class BrIds {
        static final SparseArray<String> brIdMap;

        static {
            AppMethodBeat.i(14153);
            SparseArray<String> sparseArray = new SparseArray<>(2);
            brIdMap = sparseArray;
            sparseArray.put(0, "_all");
            AppMethodBeat.o(14153);
        }
    }

    /**
     * Holder for the layout-name-to-id map, left empty because this module declares no binding
     * layouts.
     */
    public static class LayoutIds {
        static final HashMap<String, Integer> layoutIdMap;

        static {
            AppMethodBeat.i(14154);
            layoutIdMap = new HashMap<>(0);
            AppMethodBeat.o(14154);
        }
    }
}
