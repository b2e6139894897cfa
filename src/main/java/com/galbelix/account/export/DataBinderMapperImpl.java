/*
 * Data-binding mapper for a module that declares no binding layouts of its own, so its lookups
 * mostly report "unknown" and real work goes to the mappers it lists as dependencies. Every
 * overridden method first offers its call to PatchProxy.proxy with a fixed method number, and uses
 * the proxy's result whenever isSupported is true. Otherwise it falls back to its own lookups.
 * Those lookups use the empty bindingTagIds and LayoutIdMap tables and the one-entry BrIdMap.
 * AppMethodBeat.i and AppMethodBeat.o bracket each method and static block with a shared id, and
 * every return or throw path calls o first.
 */
package com.galbelix.account.export;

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
     * Static hook handed to PatchProxy.proxy by every method here, together with that method's
     * number, 4374 through 4378.
     */
    public static ChangeQuickRedirect changeRedirect;

    /**
     * Marks layout ids whose root view must carry a tag; it is built empty, so get returns 0 for
     * every id and the tag check below never fires.
     */
    private static final SparseIntArray bindingTagIds;

    static {
        AppMethodBeat.i(17001);
        bindingTagIds = new SparseIntArray(0);
        AppMethodBeat.o(17001);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        AppMethodBeat.i(16996);
        // Arguments are boxed into an Object[] with a matching Class[] signature so the proxy can
        // replace this overload, number 4374, entirely.
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeRedirect, false, 4374, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
        if (on_result_patch.isSupported) {
            ViewDataBinding patched = (ViewDataBinding)on_result_patch.result;
            AppMethodBeat.o(16996);
            return patched;
        } else {
            // SparseIntArray.get yields 0 for an absent key, so any layout not in the map skips
            // straight to the null result.
            int localizedLayoutId = bindingTagIds.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = view.getTag();
                // Precondition for mapped layouts: the root view needs its binding tag; the o call
                // comes before the throw so the trace bracket still closes.
                if (tag == null) {
                    RuntimeException e = new RuntimeException("view must have a tag");
                    AppMethodBeat.o(16996);
                    throw e;
                }
            }

            AppMethodBeat.o(16996);
            // Null tells the data-binding framework that this mapper has no binding for the
            // layout.
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        AppMethodBeat.i(16997);
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, changeRedirect, false, 4375, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
        if (on_result_patch.isSupported) {
            ViewDataBinding patched = (ViewDataBinding)on_result_patch.result;
            AppMethodBeat.o(16997);
            return patched;
        } else if (view != null && view.length != 0) {
            int localizedLayoutId = bindingTagIds.get(layoutId);
            if (localizedLayoutId > 0) {
                // Only view[0] is checked for a tag; any further roots are ignored.
                Object tag = view[0].getTag();
                if (tag == null) {
                    RuntimeException e = new RuntimeException("view must have a tag");
                    AppMethodBeat.o(16997);
                    throw e;
                }
            }

            AppMethodBeat.o(16997);
            return null;
        } else {
            AppMethodBeat.o(16997);
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        AppMethodBeat.i(16998);
        // The proxy's boxed Integer result is unboxed before returning, because this method
        // returns a primitive int.
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[]{tag}, this, changeRedirect, false, 4376, new Class[]{String.class}, Integer.TYPE);
        if (on_result_patch.isSupported) {
            int patched = (Integer)on_result_patch.result;
            AppMethodBeat.o(16998);
            return patched;
        } else if (tag == null) {
            AppMethodBeat.o(16998);
            return 0;
        } else {
            // LAYOUT_IDS is empty, so every non-null tag also yields 0 here.
            Object tmpVal = LayoutIdMap.LAYOUT_IDS.get(tag);
            int layoutId = tmpVal == null ? 0 : (Integer)tmpVal;
            AppMethodBeat.o(16998);
            return layoutId;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        AppMethodBeat.i(16999);
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[]{new Integer(id)}, this, changeRedirect, false, 4377, new Class[]{Integer.TYPE}, String.class);
        if (on_result_patch.isSupported) {
            String patched = (String)on_result_patch.result;
            AppMethodBeat.o(16999);
            return patched;
        } else {
            // SparseArray.get returns null for a missing key: convertBrIdToString(0) gives "_all",
            // while convertBrIdToString(5) gives null.
            String name = (String)BrIdMap.BR_ID_NAMES.get(id);
            AppMethodBeat.o(16999);
            return name;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(17000);
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 4378, new Class[0], List.class);
        if (on_result_patch.isSupported) {
            List patched = (List)on_result_patch.result;
            AppMethodBeat.o(17000);
            return patched;
        } else {
            // Capacity 2 matches the two mappers added below, so the framework also consults the
            // base adapters and the user export module.
            ArrayList result = new ArrayList(2);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            result.add(new com.velberix.island.user.export.DataBinderMapperImpl());
            AppMethodBeat.o(17000);
            return result;
        }
    }

    /**
     * Holder class: BR_ID_NAMES is built on first access, which is the first convertBrIdToString
     * call that is not patched.
     */
    public static class BrIdMap {
        static final SparseArray<String> BR_ID_NAMES;

        static {
            AppMethodBeat.i(17002);
            // Capacity is 2, but only id 0 is ever stored.
            BR_ID_NAMES = new SparseArray(2);
            BR_ID_NAMES.put(0, "_all");
            AppMethodBeat.o(17002);
        }
    }

    /**
     * Holder for the tag-to-layout map; it stays empty, so getLayoutId resolves nothing.
     */
    public static class LayoutIdMap {
        static final HashMap<String, Integer> LAYOUT_IDS;

        static {
            AppMethodBeat.i(17003);
            LAYOUT_IDS = new HashMap(0);
            AppMethodBeat.o(17003);
        }
    }
}
