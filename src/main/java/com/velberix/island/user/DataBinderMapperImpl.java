/*
 * Resolves data-binding layouts for this module, which maps a single layout. getDataBinder turns a
 * layout id into a local index, checks the root view's tag and builds the binding. getLayoutId
 * maps a tag back to its layout id, and convertBrIdToString maps binding variable ids to names.
 * collectDependencies gives the framework the mappers of other modules so their layouts resolve
 * too. The lookup tables are filled once in static initializers, and most methods first offer the
 * call to PatchProxy, returning its result when it claims the call.
 */
package com.velberix.island.user;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velberix.island.user.databinding.FragmentLikedUserListBindingImpl;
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
     * Maps a resource layout id to a local switch index starting at 1. SparseIntArray.get returns
     * 0 for a missing key, so 0 means the layout is not handled here.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        AppMethodBeat.i(15931);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{bindingComponent, view, new Integer(layoutId)}, this, patchRedirect, false, 3511, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
        if (patchProxyResult.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(15931);
            return viewDataBinding;
        } else {
            // For example, R.layout.fragment_liked_user_list gives 1, while any other id gives 0
            // and falls through to return null, leaving that layout to other mappers.
            int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = view.getTag();
                // The root view's tag names the layout variant, so a known layout with an untagged
                // root cannot be checked and is rejected.
                if (tag == null) {
                    RuntimeException runtimeException = new RuntimeException("view must have a tag");
                    AppMethodBeat.o(15931);
                    throw runtimeException;
                }

                switch (localizedLayoutId) {
                    case 1:
                        // Only the tag ending in _0 is accepted. Any other tag on this known
                        // layout throws instead of returning null.
                        if ("layout/fragment_liked_user_list_0".equals(tag)) {
                            ViewDataBinding viewDataBinding = new FragmentLikedUserListBindingImpl(bindingComponent, view);
                            AppMethodBeat.o(15931);
                            return viewDataBinding;
                        }

                        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("The tag for fragment_liked_user_list is invalid. Received: " + tag);
                        AppMethodBeat.o(15931);
                        throw illegalArgumentException;
                }
            }

            AppMethodBeat.o(15931);
            return null;
        }
    }

    /**
     * Never builds a binding. For a known layout it throws if the first view has no tag and
     * otherwise returns null; a null or empty array also gives null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        AppMethodBeat.i(15932);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{bindingComponent, views, new Integer(layoutId)}, this, patchRedirect, false, 3512, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
        if (patchProxyResult.isSupported) {
            ViewDataBinding viewDataBinding = (ViewDataBinding) patchProxyResult.result;
            AppMethodBeat.o(15932);
            return viewDataBinding;
        } else if (views != null && views.length != 0) {
            if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
                RuntimeException runtimeException = new RuntimeException("view must have a tag");
                AppMethodBeat.o(15932);
                throw runtimeException;
            } else {
                AppMethodBeat.o(15932);
                return null;
            }
        } else {
            AppMethodBeat.o(15932);
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        AppMethodBeat.i(15933);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{tag}, this, patchRedirect, false, 3513, new Class[]{String.class}, Integer.TYPE);
        if (patchProxyResult.isSupported) {
            int i = (Integer) patchProxyResult.result;
            AppMethodBeat.o(15933);
            return i;
        } else if (tag == null) {
            AppMethodBeat.o(15933);
            return 0;
        } else {
            // For example, "layout/fragment_liked_user_list_0" yields
            // R.layout.fragment_liked_user_list.
            Integer tmpVal = (Integer) DataBinderMapperImpl.LayoutIdLookup.layoutIdsByName.get(tag);
            int layoutId = tmpVal == null ? 0 : tmpVal;
            AppMethodBeat.o(15933);
            return layoutId;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        AppMethodBeat.i(15934);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, patchRedirect, false, 3514, new Class[]{Integer.TYPE}, String.class);
        if (patchProxyResult.isSupported) {
            String str = (String) patchProxyResult.result;
            AppMethodBeat.o(15934);
            return str;
        } else {
            // SparseArray.get returns null for ids missing from the table. For example, 1 gives
            // "viewmodel" and 2 gives null.
            String brName = (String) DataBinderMapperImpl.BindingNameLookup.brNamesById.get(localId);
            AppMethodBeat.o(15934);
            return brName;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(15935);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3515, new Class[0], List.class);
        if (patchProxyResult.isSupported) {
            List list = (List) patchProxyResult.result;
            AppMethodBeat.o(15935);
            return list;
        } else {
            // Each call creates nine new mapper instances; the capacity matches the nine adds
            // below.
            ArrayList<DataBinderMapper> result = new ArrayList<>(9);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            result.add(new com.velberix.island.feed.export.DataBinderMapperImpl());
            result.add(new com.velberix.island.home.export.DataBinderMapperImpl());
            result.add(new com.velberix.island.publish.export.DataBinderMapperImpl());
            result.add(new com.velberix.island.setting.export.DataBinderMapperImpl());
            result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
            result.add(new com.galbelix.account.export.DataBinderMapperImpl());
            result.add(new com.galbelix.feedlist.DataBinderMapperImpl());
            result.add(new com.galbelix.webview.DataBinderMapperImpl());
            AppMethodBeat.o(15935);
            return result;
        }
    }

    static {
        AppMethodBeat.i(15936);
        INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_liked_user_list, 1);
        AppMethodBeat.o(15936);
    }

    /**
     * Holds the tag-to-layout-id table read by getLayoutId.
     */
    public static class LayoutIdLookup {
        static final HashMap<String, Integer> layoutIdsByName;

        static {
            AppMethodBeat.i(15938);
            layoutIdsByName = new HashMap<>(1);
            layoutIdsByName.put("layout/fragment_liked_user_list_0", R.layout.fragment_liked_user_list);
            AppMethodBeat.o(15938);
        }
    }

    /**
     * Holds the table read by convertBrIdToString. Id 1 matches ViewModelBindingIds.viewmodelId,
     * and id 0 is the name "_all".
     */
    public static class BindingNameLookup {
        static final SparseArray<String> brNamesById;

        static {
            AppMethodBeat.i(15937);
            brNamesById = new SparseArray<>(3);
            brNamesById.put(0, "_all");
            brNamesById.put(1, "viewmodel");
            AppMethodBeat.o(15937);
        }
    }
}
