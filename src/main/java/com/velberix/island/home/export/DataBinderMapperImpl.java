/*
 * Maps this module's data-binding layout tags and binding-variable ids to binding classes, and
 * names the other modules' mappers the binding runtime should also consult. Its lookup tables are
 * empty except for the id 0 name. As a result, both getDataBinder overloads return null for every
 * layout and getLayoutId returns 0 for every tag, so every real binding comes from the mappers
 * listed by collectDependencies. The nested BrIds and LayoutIds classes hold those tables as
 * static maps that are filled once in their static initializers.
 */
package com.velberix.island.home.export;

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
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Layouts that require a tagged root view. The table is empty, so get() returns
     * SparseIntArray's default of 0 for every layoutId.
     */
    private static final SparseIntArray tagRequiredIds;

    static {
        AppMethodBeat.i(14347);
        tagRequiredIds = new SparseIntArray(0);
        AppMethodBeat.o(14347);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        AppMethodBeat.i(14342);
        // If a Robust patch for this method is installed, it supplies the result and the lookup
        // below is skipped.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, patchRedirect, false, 2161, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(14342);
            return viewDataBinding;
        }
        // A value of 0 or less means the layout is not handled here; with the empty table, this
        // branch is taken for every layoutId.
        if (tagRequiredIds.get(layoutId) <= 0) {
            AppMethodBeat.o(14342);
            return null;
        }
        // A handled layout must have its root view tagged; a missing tag raises a RuntimeException
        // instead of returning null.
        if (view.getTag() == null) {
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14342);
            throw runtimeException;
        }
        AppMethodBeat.o(14342);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        AppMethodBeat.i(14343);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, patchRedirect, false, 2162, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(14343);
            return viewDataBinding;
        }
        // Null or empty arrays return null before views[0] is read, avoiding an index error.
        if (views == null || views.length == 0) {
            AppMethodBeat.o(14343);
            return null;
        }
        if (tagRequiredIds.get(layoutId) <= 0) {
            AppMethodBeat.o(14343);
            return null;
        }
        // For multi-root layouts, only the first view's tag is checked.
        if (views[0].getTag() == null) {
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(14343);
            throw runtimeException;
        }
        AppMethodBeat.o(14343);
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        AppMethodBeat.i(14344);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 2163, new Class[]{String.class}, Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(14344);
            return intValue;
        } else if (tag == null) {
            AppMethodBeat.o(14344);
            return 0;
        } else {
            Integer num = LayoutIds.layoutIds.get(tag);
            // Unknown tags also give 0; with the empty LayoutIds map, that applies to every tag.
            int intValue2 = num != null ? num.intValue() : 0;
            AppMethodBeat.o(14344);
            return intValue2;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        AppMethodBeat.i(14345);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 2164, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            String str = (String) proxy.result;
            AppMethodBeat.o(14345);
            return str;
        }
        // SparseArray.get returns null for ids that are not present; only id 0 is mapped.
        String str2 = BrIds.brIds.get(localId);
        AppMethodBeat.o(14345);
        return str2;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(14346);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2165, new Class[0], List.class);
        if (proxy.isSupported) {
            List<DataBinderMapper> list = (List) proxy.result;
            AppMethodBeat.o(14346);
            return list;
        }
        // The capacity matches the four mappers added. The binding runtime merges them, so their
        // layouts and variables can be resolved from this module.
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
        arrayList.add(new com.velberix.island.user.export.DataBinderMapperImpl());
        arrayList.add(new com.galbelix.feedlist.DataBinderMapperImpl());
        AppMethodBeat.o(14346);
        return arrayList;
    }

    public static class BrIds {
        static final SparseArray<String> brIds;

        static {
            AppMethodBeat.i(14348);
            brIds = new SparseArray<>(2);
            // Id 0 is the data-binding name used for change notifications that cover all
            // properties.
            brIds.put(0, "_all");
            AppMethodBeat.o(14348);
        }
    }

    public static class LayoutIds {
        static final HashMap<String, Integer> layoutIds;

        static {
            AppMethodBeat.i(14349);
            layoutIds = new HashMap<>(0);
            AppMethodBeat.o(14349);
        }
    }
}
