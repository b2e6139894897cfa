/*
 * Maps view-object classes to adapter delegates and to integer RecyclerView view types, so an
 * adapter can turn each list item into a view type, build a holder for that type and bind it. The
 * three maps describe one registration and are written together only in putDelegate: delegates and
 * classToViewType are keyed by class, viewTypeToClass by view type. Lookups run item to class to
 * view type in getItemViewType, and view type to class to delegate in onCreateViewHolder and
 * onBindViewHolder. A class must therefore be registered through addDelegate, putDelegate or
 * ensureDelegate before its items reach the adapter. Each method first offers the call to
 * PatchProxy and returns its result when isSupported is true, and AppMethodBeat.i and o bracket
 * each return and each explicit throw.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.adatper_delegate.AdapterDelegate;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDelegateManager {
    /**
     * Keyed by the exact runtime class, so a subclass of a registered view object needs its own
     * entry.
     */
    private Map<Class, AdapterDelegate> delegates;
    /**
     * Next candidate view type for addDelegate; it starts at 1, so types assigned here are
     * positive, unlike the -1 that getItemViewType returns for an unknown class.
     */
    private int nextViewType;
    /**
     * Inverse of classToViewType.
     */
    private Map<Integer, Class> viewTypeToClass;
    private Map<Class, Integer> classToViewType;
    public static ChangeQuickRedirect redirectTarget;

    public AdapterDelegateManager() {
        AppMethodBeat.i(19534);
        this.nextViewType = 1;
        this.delegates = new HashMap<>();
        this.viewTypeToClass = new HashMap<>();
        this.classToViewType = new HashMap<>();
        AppMethodBeat.o(19534);
    }

    /**
     * A class that is already registered keeps its first delegate and view type. A new class takes
     * the first view type from nextViewType on that is not yet in use, and nextViewType then moves past it.
     */
    public AdapterDelegateManager addDelegate(Class viewObjectClass, AdapterDelegate delegate) {
        AppMethodBeat.i(19535);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{viewObjectClass, delegate}, this, redirectTarget, false, 7366, new Class[]{Class.class, AdapterDelegate.class}, AdapterDelegateManager.class);
        if (proxy.isSupported) {
            AdapterDelegateManager result = (AdapterDelegateManager) proxy.result;
            AppMethodBeat.o(19535);
            return result;
        }
        if (this.delegates.containsKey(viewObjectClass)) {
            AppMethodBeat.o(19535);
            return this;
        }
        // Example: after putDelegate(1, A, d) while nextViewType is still 1, the loop moves to 2,
        // class B gets view type 2, and the post-increment below leaves nextViewType at 3.
        while (this.viewTypeToClass.containsKey(Integer.valueOf(this.nextViewType))) {
            this.nextViewType++;
        }
        AdapterDelegateManager manager = putDelegate(this.nextViewType++, viewObjectClass, delegate);
        AppMethodBeat.o(19535);
        return manager;
    }

    /**
     * Writes all three maps without checking them, so an earlier registration for the same class
     * or view type is overwritten. Unlike addDelegate, the caller picks the view type, and
     * addDelegate later skips that number.
     */
    public AdapterDelegateManager putDelegate(int viewType, Class viewObjectClass, AdapterDelegate delegate) {
        AppMethodBeat.i(19536);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(viewType), viewObjectClass, delegate}, this, redirectTarget, false, 7367, new Class[]{Integer.TYPE, Class.class, AdapterDelegate.class}, AdapterDelegateManager.class);
        if (proxy.isSupported) {
            AdapterDelegateManager result = (AdapterDelegateManager) proxy.result;
            AppMethodBeat.o(19536);
            return result;
        }
        this.delegates.put(viewObjectClass, delegate);
        this.viewTypeToClass.put(Integer.valueOf(viewType), viewObjectClass);
        this.classToViewType.put(viewObjectClass, Integer.valueOf(viewType));
        AppMethodBeat.o(19536);
        return this;
    }

    public boolean hasDelegate(Class<? extends ViewObject> viewObjectClass) {
        AppMethodBeat.i(19537);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{viewObjectClass}, this, redirectTarget, false, 7368, new Class[]{Class.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(19537);
            return result;
        }
        // A class registered with a null delegate still counts as present here.
        boolean containsKey = this.delegates.containsKey(viewObjectClass);
        AppMethodBeat.o(19537);
        return containsKey;
    }

    /**
     * Returns true at once when the item's class is already known. Otherwise it registers the
     * delegate supplied by the item under a fresh view type and reports the re-check. A null
     * delegate from the item is still stored, so this returns true, but onCreateViewHolder later
     * throws for that type. A null viewObject throws from getClass.
     */
    public boolean ensureDelegate(ViewObject viewObject) {
        AppMethodBeat.i(19538);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{viewObject}, this, redirectTarget, false, 7369, new Class[]{ViewObject.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(19538);
            return result;
        }
        if (hasDelegate(viewObject.getClass())) {
            AppMethodBeat.o(19538);
            return true;
        }
        addDelegate(viewObject.getClass(), viewObject.getAdapterDelegate());
        boolean added = hasDelegate(viewObject.getClass());
        AppMethodBeat.o(19538);
        return added;
    }

    /**
     * Returns -1 instead of throwing when the item's exact class has no delegate; position must be
     * a valid index into viewObjects.
     */
    public int getItemViewType(List<ViewObject> viewObjects, int position) {
        AppMethodBeat.i(19539);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{viewObjects, Integer.valueOf(position)}, this, redirectTarget, false, 7370, new Class[]{List.class, Integer.TYPE}, Integer.TYPE);
        if (proxy.isSupported) {
            int result = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(19539);
            return result;
        }
        if (!this.delegates.containsKey(viewObjects.get(position).getClass())) {
            AppMethodBeat.o(19539);
            return -1;
        }
        int viewType = this.classToViewType.get(viewObjects.get(position).getClass()).intValue();
        AppMethodBeat.o(19539);
        return viewType;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppMethodBeat.i(19540);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{parent, Integer.valueOf(viewType)}, this, redirectTarget, false, 7371, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
        if (proxy.isSupported) {
            RecyclerView.ViewHolder result = (RecyclerView.ViewHolder) proxy.result;
            AppMethodBeat.o(19540);
            return result;
        }
        // An unknown viewType maps to no class, and a null class finds no delegate in the HashMap,
        // so both cases reach the exception below.
        AdapterDelegate delegate = this.delegates.get(this.viewTypeToClass.get(Integer.valueOf(viewType)));
        if (delegate == null) {
            NullPointerException exception = new NullPointerException("No AdapterDelegate added for ViewType " + viewType);
            AppMethodBeat.o(19540);
            throw exception;
        }
        RecyclerView.ViewHolder viewHolder = delegate.createViewHolder(parent);
        // A delegate that returns a null holder throws here rather than handing null to
        // RecyclerView.
        if (viewHolder != null) {
            AppMethodBeat.o(19540);
            return viewHolder;
        }
        NullPointerException exception = new NullPointerException("ViewHolder returned from AdapterDelegate " + delegate + " for ViewType =" + viewType + " is null!");
        AppMethodBeat.o(19540);
        throw exception;
    }

    public void onBindViewHolder(List<ViewObject> viewObjects, int position, RecyclerView.ViewHolder holder) {
        AppMethodBeat.i(19541);
        if (PatchProxy.proxy(new Object[]{viewObjects, Integer.valueOf(position), holder}, this, redirectTarget, false, 7372, new Class[]{List.class, Integer.TYPE, RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19541);
            return;
        }
        // The view type is recomputed from the item rather than read from the holder. An
        // unregistered item yields -1, which maps to no class unless -1 was put explicitly, and so
        // ends in the exception below.
        int viewType = getItemViewType(viewObjects, position);
        AdapterDelegate delegate = this.delegates.get(this.viewTypeToClass.get(Integer.valueOf(viewType)));
        if (delegate == null) {
            NullPointerException exception = new NullPointerException("No AdapterDelegate added for ViewType " + holder.getItemViewType());
            AppMethodBeat.o(19541);
            throw exception;
        }
        delegate.bindAt(viewObjects, position, holder);
        AppMethodBeat.o(19541);
    }
}
