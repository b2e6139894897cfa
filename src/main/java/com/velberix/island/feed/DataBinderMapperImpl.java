/*
 * Maps layout ids and tag strings to generated bindings for the island detail screen, and lists
 * the mappers of other modules it depends on. getDataBinder looks the layout id up in layoutTypes,
 * checks the root view's tag against the expected tag string and builds an
 * ActivityIslandDetailBindingImpl. getLayoutId does the reverse lookup from tag to layout id
 * through LayoutLookup, and convertBrIdToString reads names from BrNames. Each public method first
 * offers the call to PatchProxy and returns the proxy's result when the call is reported as
 * supported. Every exit path, including those that throw, pairs AppMethodBeat.i with an
 * AppMethodBeat.o of the same number.
 */
package com.velberix.island.feed;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velberix.island.feed.databinding.ActivityIslandDetailBindingImpl;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Shared redirect that every PatchProxy.proxy call in this class receives; it is the hook
     * through which a patch can take over a method.
     */
    public static ChangeQuickRedirect patchRedirect;

    private static final int LAYOUT_ACTIVITYISLANDDETAIL = 1;

    /**
     * Maps a layout resource id to a local layout constant. SparseIntArray.get returns 0 for any
     * id not put here, so 0 means an unknown layout.
     */
    private static final SparseIntArray layoutTypes;

    static {
        AppMethodBeat.i(11531);
        layoutTypes = new SparseIntArray(1);
        layoutTypes.put(R.layout.activity_island_detail, LAYOUT_ACTIVITYISLANDDETAIL);
        AppMethodBeat.o(11531);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        AppMethodBeat.i(11526);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, patchRedirect,
                false, 38, new Class[]{DataBindingComponent.class, View.class, int.class},
                ViewDataBinding.class);
        if (patchProxyResult.isSupported) {
            ViewDataBinding result = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(11526);
            return result;
        }
        // For example, R.layout.activity_island_detail gives 1 and goes on to the tag check, while
        // any other layout id gives 0 and falls through to return null.
        int localizedLayoutId = layoutTypes.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A tag is needed to choose the layout variant, so a null tag on a known layout is an
            // error rather than a miss.
            if (tag == null) {
                RuntimeException runtimeException = new RuntimeException("view must have a tag");
                AppMethodBeat.o(11526);
                throw runtimeException;
            }
            switch (localizedLayoutId) {

                case LAYOUT_ACTIVITYISLANDDETAIL:
                    // Only the exact tag string that LayoutLookup also registers is accepted; any
                    // other tag, even with the right layout id, throws IllegalArgumentException.
                    if ("layout/activity_island_detail_0".equals(tag)) {
                        ActivityIslandDetailBindingImpl impl = new ActivityIslandDetailBindingImpl(component, view);
                        AppMethodBeat.o(11526);
                        return impl;
                    }
                    IllegalArgumentException exception = new IllegalArgumentException("The tag for activity_island_detail is invalid. " +
                            "Received: " + tag);
                    AppMethodBeat.o(11526);
                    throw exception;
            }
        }
        AppMethodBeat.o(11526);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] viewArray, int layoutId) {
        AppMethodBeat.i(11527);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{component, viewArray, new Integer(layoutId)}, this,
                patchRedirect, false, 39, new Class[]{DataBindingComponent.class, View[].class, int.class}, ViewDataBinding.class);
        if (patchProxyResult.isSupported) {
            ViewDataBinding result = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(11527);
            return result;
        }
        // Null or empty arrays return null before index 0 is read.
        if (viewArray == null || viewArray.length == 0) {
            AppMethodBeat.o(11527);
            return null;
        }
        int localizedLayoutId = layoutTypes.get(layoutId);
        // No case here builds a binding, so after the tag check this method returns null for known
        // and unknown layouts alike.
        if (localizedLayoutId > 0) {
            final Object tag = viewArray[0].getTag();
            if (tag == null) {
                RuntimeException runtimeException = new RuntimeException("view must have a tag");
                AppMethodBeat.o(11527);
                throw runtimeException;
            }
        }
        AppMethodBeat.o(11527);
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        AppMethodBeat.i(11528);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 40, new Class[]{String.class}, int.class);
        if (patchProxyResult.isSupported) {
            int result = (int) patchProxyResult.result;
            AppMethodBeat.o(11528);
            return result;
        }
        // A null tag returns 0, the same value as a tag that LayoutLookup does not hold.
        if (tag == null) {
            AppMethodBeat.o(11528);
            return 0;
        }
        Integer tmpVal = LayoutLookup.layoutIds.get(tag);
        int result = tmpVal == null ? 0 : tmpVal;
        AppMethodBeat.o(11528);
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        AppMethodBeat.i(11529);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 41, new Class[]{int.class}, String.class);
        if (patchProxyResult.isSupported) {
            String result = (String) patchProxyResult.result;
            AppMethodBeat.o(11529);
            return result;
        }
        // SparseArray.get returns null for ids missing from BrNames, so only ids 0 and 1 yield a
        // name.
        String tmpVal = BrNames.names.get(localId);
        AppMethodBeat.o(11529);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(11530);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 42, new Class[0], List.class);
        if (patchProxyResult.isSupported) {
            List result = (List) patchProxyResult.result;
            AppMethodBeat.o(11530);
            return result;
        }
        // Ten mappers are added, matching the initial capacity of 10.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
        result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
        result.add(new com.velberix.island.playerview.DataBinderMapperImpl());
        result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
        result.add(new com.galbelix.account.export.DataBinderMapperImpl());
        result.add(new com.galbelix.database.DataBinderMapperImpl());
        result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
        result.add(new com.galbelix.player.DataBinderMapperImpl());
        result.add(new com.galbelix.webview.DataBinderMapperImpl());
        AppMethodBeat.o(11530);
        return result;
    }

    public static class BrNames {
        final static SparseArray<String> names;

        static {
            AppMethodBeat.i(11532);
            names = new SparseArray<String>(3);
            // Id 0, _all, is the data binding id for all properties; id 1 has the same value as
            // BrIds.viewModelId.
            names.put(0, "_all");
            names.put(1, "viewmodel");
            AppMethodBeat.o(11532);
        }
    }

    public static class LayoutLookup {
        final static HashMap<String, Integer> layoutIds;

        static {
            AppMethodBeat.i(11533);
            layoutIds = new HashMap<String, Integer>(1);
            // Inverse of the layoutTypes key: the tag string that getDataBinder accepts maps back
            // to the same layout resource.
            layoutIds.put("layout/activity_island_detail_0", R.layout.activity_island_detail);
            AppMethodBeat.o(11533);
        }
    }
}
