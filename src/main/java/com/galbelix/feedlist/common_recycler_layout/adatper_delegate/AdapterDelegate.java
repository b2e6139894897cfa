/*
 * Binds and creates list item holders for a RecyclerView adapter. Creation is handed to the
 * ViewHolderCreator given at construction. Binding takes the ViewObject at the adapter position
 * and lets that object fill the holder itself. Errors thrown while binding are caught and printed,
 * so one faulty item does not abort the adapter's bind pass.
 */
package com.galbelix.feedlist.common_recycler_layout.adatper_delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

/**
 * apdater执行类<br>
 * 对{@link ViewObject#onBindViewHolder(RecyclerView.ViewHolder)}的具体执行实现类
 */
public class AdapterDelegate<T extends RecyclerView.ViewHolder> {

    public static ChangeQuickRedirect patchRedirect;
    /**
     * Supplies every holder returned by createViewHolder; it must be non-null because
     * createViewHolder calls it without a check.
     */
    private ViewHolderCreator factory;

    public AdapterDelegate(ViewObject viewObject, ViewHolderCreator viewHolderCreator) {
        this.factory = viewHolderCreator;

    }

    /**
     * 绑定操作，实际调用了{@link com.galbelix.feedlist.common_recycler_layout.adatper_delegate.AdapterDelegate#bind(ViewObject, RecyclerView.ViewHolder)}
     */
    public void bindAt(List<ViewObject> dataList, int position, RecyclerView.ViewHolder holder) {
        // AppMethodBeat.i and AppMethodBeat.o bracket the method with the same id, so each return
        // path, including the early return taken when PatchProxy reports the call as supported,
        // calls o before leaving.
        AppMethodBeat.i(19802);
        if (PatchProxy.proxy(new Object[]{dataList, new Integer(position), holder}, this, patchRedirect, false, 7652, new Class[]{List.class, Integer.TYPE, RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19802);
            return;
        }
        // The cast is unchecked because of erasure, so a holder of the wrong type fails inside the
        // ViewObject's bind code rather than here; position must be a valid index into dataList.
        T viewHolder = (T) holder;
        bind(dataList.get(position), viewHolder);
        AppMethodBeat.o(19802);
    }

    public void bind(ViewObject viewObject, T viewHolder) {
        AppMethodBeat.i(19803);
        if (PatchProxy.proxy(new Object[]{viewObject, viewHolder}, this, patchRedirect, false, 7653, new Class[]{ViewObject.class, RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19803);
            return;
        }
        // Any Throwable from the item's own bind is printed and swallowed, and the holder keeps
        // whatever state the ViewObject set before failing.
        try {
            viewObject.onBindViewHolder(viewHolder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(19803);
    }

    /**
     * 创建对应的ViewHolder，实际调用了{@link com.galbelix.feedlist.common_recycler_layout.adatper_delegate.ViewHolderCreator#createViewHolder(ViewGroup)}
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        AppMethodBeat.i(19804);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent}, this, patchRedirect, false, 7654, new Class[]{ViewGroup.class}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            RecyclerView.ViewHolder patched = (RecyclerView.ViewHolder) proxyResult.result;
            AppMethodBeat.o(19804);
            return patched;
        }
        RecyclerView.ViewHolder viewHolder = factory.createViewHolder(parent);
        AppMethodBeat.o(19804);
        return viewHolder;
    }

    /**
     * 无法创建指定的{@link RecyclerView.ViewHolder}时使用的默认实现<br/>
     * 为了保证有{@link RecyclerView.ViewHolder}可用
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }
}
