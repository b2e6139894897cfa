/*
 * Wraps the data adapter so an optional footer view appears as one extra row after the data items.
 * Once setFooterView has stored a view, getItemCount reports the data count plus one, and
 * getItemViewType returns Integer.MAX_VALUE for the position equal to the data count.
 * onCreateViewHolder wraps the stored view in a FooterViewVH for that type, and onBindViewHolder
 * leaves it unbound. getDataItemCount gives the count without the footer, which the list view uses
 * for its edge checks.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class FooterRecyclerViewAdapter extends CommonRecyclerViewAdapter {
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Null means no footer row; setFooterView only stores the reference, and the row count changes
     * on the next getItemCount call.
     */
    private View footerView = null;
    private final boolean footerFixed = false;

    public FooterRecyclerViewAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    // The footer occupies the position right after the last data item and uses Integer.MAX_VALUE as its view type
    @Override
    public int getItemViewType(int position) {
        AppMethodBeat.i(19701);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeRedirect, false, 7543, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = ((Integer) proxyResult.result).intValue();
            AppMethodBeat.o(19701);
            return intValue;
        } else if (this.footerView == null || position != super.getItemCount()) {
            int itemViewType = super.getItemViewType(position);
            AppMethodBeat.o(19701);
            return itemViewType;
        } else {
            AppMethodBeat.o(19701);
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppMethodBeat.i(19702);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeRedirect, false, 7544, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) proxyResult.result;
            AppMethodBeat.o(19702);
            return viewHolder;
        } else if (viewType == Integer.MAX_VALUE) {
            // Wraps the single stored footer view; no layout is inflated for the footer type.
            FooterViewVH footerViewVH = new FooterViewVH(this.footerView);
            AppMethodBeat.o(19702);
            return footerViewVH;
        } else {
            RecyclerView.ViewHolder onCreateViewHolder = super.onCreateViewHolder(parent, viewType);
            AppMethodBeat.o(19702);
            return onCreateViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppMethodBeat.i(19703);
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeRedirect, false, 7545, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19703);
        } else if (getItemViewType(position) != Integer.MAX_VALUE) {
            super.onBindViewHolder(holder, position);
            AppMethodBeat.o(19703);
        } else {
            AppMethodBeat.o(19703);
        }
    }

    @Override
    public int getItemCount() {
        AppMethodBeat.i(19704);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7546, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = ((Integer) proxyResult.result).intValue();
            AppMethodBeat.o(19704);
            return intValue;
        }
        // One extra row when a footer view is set: 10 data items give a count of 11.
        int itemCount = super.getItemCount() + (dispatchScrollLifeCycle() ? 1 : 0);
        AppMethodBeat.o(19704);
        return itemCount;
    }

    /**
     * True exactly when a footer view is set; getItemCount uses it to decide on the extra row.
     */
    public boolean dispatchScrollLifeCycle() {
        return this.footerView != null;
    }

    public void setFooterView(View footer) {
        this.footerView = footer;
    }

    /**
     * The superclass count, which never includes the footer row.
     */
    public int getDataItemCount() {
        AppMethodBeat.i(19705);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7547, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = ((Integer) proxyResult.result).intValue();
            AppMethodBeat.o(19705);
            return intValue;
        }
        int itemCount = super.getItemCount();
        AppMethodBeat.o(19705);
        return itemCount;
    }

    @Override
    public void notifyItemsInserted(int startPosition, int itemCount) {
        AppMethodBeat.i(19706);
        if (PatchProxy.proxy(new Object[]{new Integer(startPosition), new Integer(itemCount)}, this, changeRedirect, false, 7548, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19706);
            return;
        }
        super.notifyItemsInserted(startPosition, itemCount);
        AppMethodBeat.o(19706);
    }

    @Override
    public void notifyItemsRemoved(int startPosition, int itemCount) {
        AppMethodBeat.i(19707);
        if (PatchProxy.proxy(new Object[]{new Integer(startPosition), new Integer(itemCount)}, this, changeRedirect, false, 7549, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19707);
            return;
        }
        super.notifyItemsRemoved(startPosition, itemCount);
        AppMethodBeat.o(19707);
    }

    @Override
    public void notifyItemsChanged(int startPosition, int itemCount, Object payload) {
        AppMethodBeat.i(19708);
        if (PatchProxy.proxy(new Object[]{new Integer(startPosition), new Integer(itemCount), payload}, this, changeRedirect, false, 7551, new Class[]{Integer.TYPE, Integer.TYPE, Object.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19708);
            return;
        }
        super.notifyItemsChanged(startPosition, itemCount, payload);
        AppMethodBeat.o(19708);
    }

    /**
     * A plain holder with no binding logic; being static, it holds no reference to the adapter.
     */
    public static class FooterViewVH extends RecyclerView.ViewHolder {
        public FooterViewVH(View view) {
            super(view);
        }
    }
}
