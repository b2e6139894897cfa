/*
 * Serves as the data binding mapper for a module that declares no layouts and only the _all
 * variable name. Because layoutTypes and LayoutLookup are both empty, getDataBinder finds no
 * layout and returns null, getLayoutId returns 0 for any tag, and convertBrIdToString names only
 * id 0. collectDependencies returns the mappers of three other modules. Each public method tries
 * PatchProxy first and brackets every exit with matching AppMethodBeat calls.
 */
package com.velberix.island.feed.export;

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
     * Shared redirect that every PatchProxy.proxy call in this class receives.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Empty table: SparseIntArray.get returns 0 for every layout id, so the > 0 checks below never
     * pass.
     */
    private static final SparseIntArray layoutTypes;

    static {
        AppMethodBeat.i(13138);
        layoutTypes = new SparseIntArray(0);
        AppMethodBeat.o(13138);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        AppMethodBeat.i(13133);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, patchRedirect,
                false, 1194, new Class[]{DataBindingComponent.class, View.class, int.class},
                ViewDataBinding.class);
        // When the proxy reports the call as supported, its result is returned and the local
        // lookup is skipped.
        if (patchProxyResult.isSupported) {
            ViewDataBinding result = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(13133);
            return result;
        }
        int localizedLayoutId = layoutTypes.get(layoutId);
        // With no layouts registered this branch is never entered: any layout id gives 0, and the
        // method returns null without reading the tag.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                RuntimeException runtimeException = new RuntimeException("view must have a tag");
                AppMethodBeat.o(13133);
                throw runtimeException;
            }
        }
        AppMethodBeat.o(13133);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] viewArray, int layoutId) {
        AppMethodBeat.i(13134);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{component, viewArray, new Integer(layoutId)}, this,
                patchRedirect, false, 1195, new Class[]{DataBindingComponent.class, View[].class, int.class}, ViewDataBinding.class);
        if (patchProxyResult.isSupported) {
            ViewDataBinding result = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(13134);
            return result;
        }
        // Null or empty arrays return null before viewArray[0] is read.
        if (viewArray == null || viewArray.length == 0) {
            AppMethodBeat.o(13134);
            return null;
        }
        int localizedLayoutId = layoutTypes.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = viewArray[0].getTag();
            if (tag == null) {
                RuntimeException runtimeException = new RuntimeException("view must have a tag");
                AppMethodBeat.o(13134);
                throw runtimeException;
            }
        }
        AppMethodBeat.o(13134);
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        AppMethodBeat.i(13135);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 1196, new Class[]{String.class}, int.class);
        if (patchProxyResult.isSupported) {
            int result = (int) patchProxyResult.result;
            AppMethodBeat.o(13135);
            return result;
        }
        // A null tag returns 0 before the map lookup; a non-null tag also gives 0 because
        // layoutIds is empty.
        if (tag == null) {
            AppMethodBeat.o(13135);
            return 0;
        }
        Integer tmpVal = LayoutLookup.layoutIds.get(tag);
        int result = tmpVal == null ? 0 : tmpVal;
        AppMethodBeat.o(13135);
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        AppMethodBeat.i(13136);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 1197, new Class[]{int.class}, String.class);
        if (patchProxyResult.isSupported) {
            String result = (String) patchProxyResult.result;
            AppMethodBeat.o(13136);
            return result;
        }
        // Id 0 returns _all; every other id gets null from SparseArray.get.
        String tmpVal = BrNames.names.get(localId);
        AppMethodBeat.o(13136);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(13137);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 1198, new Class[0], List.class);
        if (patchProxyResult.isSupported) {
            List result = (List) patchProxyResult.result;
            AppMethodBeat.o(13137);
            return result;
        }
        // Three mappers are added, and the capacity of 3 fits them exactly.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
        result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
        AppMethodBeat.o(13137);
        return result;
    }

    public static class BrNames {
        final static SparseArray<String> names;

        static {
            AppMethodBeat.i(13139);
            names = new SparseArray<String>(2);
            // Only id 0, the all-properties id, is registered.
            names.put(0, "_all");
            AppMethodBeat.o(13139);
        }
    }

    public static class LayoutLookup {
        final static HashMap<String, Integer> layoutIds;

        static {
            AppMethodBeat.i(13140);
            // Left empty, which is why getLayoutId returns 0 for every non-null tag.
            layoutIds = new HashMap<String, Integer>(0);
            AppMethodBeat.o(13140);
        }
    }
}
