/*
 * Supplies the data-binding runtime with layout and variable lookups for this module, but every
 * table here is empty except variable id 0, which maps to "_all". Because of that, both
 * getDataBinder variants return null, getLayoutId returns 0 for every tag, and convertBrIdToString
 * knows only id 0. collectDependencies returns the base-adapters mapper, so the runtime can
 * consult that mapper as well.
 */
package com.galbelix.database;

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
    public static ChangeQuickRedirect sPatchRedirect;
    /**
     * Maps a layout id to a positive value when that layout needs a tagged root view. It is empty
     * here, so SparseIntArray.get returns its default of 0 for every id.
     */
    private static final SparseIntArray tagRequiredIds;

    static {
        AppMethodBeat.i(19515);
        tagRequiredIds = new SparseIntArray(0);
        AppMethodBeat.o(19515);
    }

    /**
     * Never builds a binding. It throws only when the layout is marked in tagRequiredIds and the
     * view has no tag. With the empty table the first test is already true, so it returns null
     * without reading the view's tag.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        AppMethodBeat.i(19510);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, view, new Integer(layoutId)}, this, sPatchRedirect, false, 7351, new Class[]{DataBindingComponent.class, View.class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding result = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(19510);
            return result;
        }
        if (tagRequiredIds.get(layoutId) <= 0 || view.getTag() != null) {
            AppMethodBeat.o(19510);
            return null;
        }
        RuntimeException runtimeException = new RuntimeException("view must have a tag");
        AppMethodBeat.o(19510);
        throw runtimeException;
    }

    /**
     * A null or empty array returns null before any element is read, and only the first view's tag
     * is checked.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        AppMethodBeat.i(19511);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{component, views, new Integer(layoutId)}, this, sPatchRedirect, false, 7352, new Class[]{DataBindingComponent.class, View[].class, Integer.TYPE}, ViewDataBinding.class);
        if (proxy.isSupported) {
            ViewDataBinding result = (ViewDataBinding) proxy.result;
            AppMethodBeat.o(19511);
            return result;
        } else if (views == null || views.length == 0) {
            AppMethodBeat.o(19511);
            return null;
        } else {
            if (tagRequiredIds.get(layoutId) <= 0 || views[0].getTag() != null) {
                AppMethodBeat.o(19511);
                return null;
            }
            RuntimeException runtimeException = new RuntimeException("view must have a tag");
            AppMethodBeat.o(19511);
            throw runtimeException;
        }
    }

    /**
     * Returns 0 as the not-found value both for a null tag and for a tag missing from layoutIds,
     * which is every tag while that map is empty.
     */
    public int getLayoutId(String tag) {
        int tmpVal;
        AppMethodBeat.i(19512);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{tag}, this, sPatchRedirect, false, 7353, new Class[]{String.class}, Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(19512);
            return intValue;
        } else if (tag == null) {
            AppMethodBeat.o(19512);
            return 0;
        } else {
            Integer tmpVal2 = LayoutIdHolder.layoutIds.get(tag);
            if (tmpVal2 != null) {
                tmpVal = tmpVal2.intValue();
            } else {
                tmpVal = 0;
            }
            AppMethodBeat.o(19512);
            return tmpVal;
        }
    }

    /**
     * SparseArray.get returns null for an absent key, so id 0 yields "_all" and any other id, such
     * as 5, yields null.
     */
    public String convertBrIdToString(int localId) {
        AppMethodBeat.i(19513);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(localId)}, this, sPatchRedirect, false, 7354, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            String result = (String) proxy.result;
            AppMethodBeat.o(19513);
            return result;
        }
        String tmpVal = BrIdHolder.brIdToName.get(localId);
        AppMethodBeat.o(19513);
        return tmpVal;
    }

    /**
     * Each call returns a new one-element list holding a new base-adapters mapper.
     */
    public List<DataBinderMapper> collectDependencies() {
        AppMethodBeat.i(19514);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, sPatchRedirect, false, 7355, new Class[0], List.class);
        if (proxy.isSupported) {
            List result = (List) proxy.result;
            AppMethodBeat.o(19514);
            return result;
        }
        ArrayList<DataBinderMapper> result2 = new ArrayList<>(1);
        result2.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        AppMethodBeat.o(19514);
        return result2;
    }

    /**
     * A separate holder class, so the table is built on first use of convertBrIdToString rather
     * than when the mapper class loads.
     */
    public static class BrIdHolder {
        static final SparseArray<String> brIdToName;

        static {
            AppMethodBeat.i(19516);
            SparseArray<String> sparseArray = new SparseArray<>(2);
            brIdToName = sparseArray;
            sparseArray.put(0, "_all");
            AppMethodBeat.o(19516);
        }
    }

    /**
     * Same holder pattern as BrIdHolder; the map starts empty and nothing here adds to it, so
     * getLayoutId finds no tag.
     */
    public static class LayoutIdHolder {
        static final HashMap<String, Integer> layoutIds;

        static {
            AppMethodBeat.i(19517);
            layoutIds = new HashMap<>(0);
            AppMethodBeat.o(19517);
        }
    }
}
