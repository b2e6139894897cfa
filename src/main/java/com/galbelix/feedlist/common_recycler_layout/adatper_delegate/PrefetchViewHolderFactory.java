/*
 * Builds ViewHolders from one layout resource and one holder class, optionally keeping a small
 * pool filled by background inflation. When prefetching is on, createViewHolder serves holders
 * from the pool and tops it up through prefetch. prefetch starts asynchronous inflations, and
 * their onPrefetched callbacks wrap each view and append it to the pool. Whenever the pool is
 * empty, the view is inflated synchronously instead. Both paths turn a view into a holder through
 * instantiateHolder, which calls the holder class's View constructor reflectively and falls back
 * to DefaultViewHolder.
 */
package com.galbelix.feedlist.common_recycler_layout.adatper_delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PrefetchViewHolderFactory implements ViewHolderCreator {

    public static ChangeQuickRedirect patchRedirect;
    private int layoutResId;
    private Class holderClass;
    private boolean prefetch;
    /**
     * Holders inflated ahead of time are taken from the front. pendingInflations counts
     * asynchronous inflations started but not yet delivered, and a new batch starts only when it
     * is back at zero.
     */
    private List<RecyclerView.ViewHolder> pool = new ArrayList<>();
    private int pendingInflations = 0;

    public PrefetchViewHolderFactory(int layoutResId, Class holderClass, boolean prefetch) {
        AppMethodBeat.i(19805);
        this.layoutResId = layoutResId;
        this.holderClass = holderClass;
        this.prefetch = prefetch;
        // Null or abstract classes cannot be instantiated, and Modifier reports interfaces as
        // abstract too, so DefaultViewHolder is used for all of them.
        if (holderClass == null || Modifier.isAbstract(holderClass.getModifiers())) {
            this.holderClass = AdapterDelegate.DefaultViewHolder.class;
        }
        AppMethodBeat.o(19805);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        AppMethodBeat.i(19806);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent}, this, patchRedirect, false, 7655, new Class[]{ViewGroup.class}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            RecyclerView.ViewHolder patched = (RecyclerView.ViewHolder) proxyResult.result;
            AppMethodBeat.o(19806);
            return patched;
        }
        RecyclerView.ViewHolder vh = null;
        if (prefetch) {
            // Below two pooled holders, a batch of two is requested. Because inflation is
            // asynchronous, the first call still finds the pool empty and falls through to a
            // synchronous inflate; later calls are usually served from the pool.
            if (pool.size() < 2) { // 池小了，触发预加载
                prefetch(parent, 2);
            }
            if (pool.size() > 0) {
                vh = pool.remove(0);
            }
        }
        if (vh == null) {
            vh = inflateViewHolder(parent);
        }
        AppMethodBeat.o(19806);
        return vh;
    }

    private RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent) {
        AppMethodBeat.i(19807);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent}, this, patchRedirect, false, 7656, new Class[]{ViewGroup.class}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            RecyclerView.ViewHolder patched = (RecyclerView.ViewHolder) proxyResult.result;
            AppMethodBeat.o(19807);
            return patched;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutResId, parent, false);
        RecyclerView.ViewHolder vh = instantiateHolder(view);
        AppMethodBeat.o(19807);
        return vh;
    }

    private void prefetch(ViewGroup parent, int capacity) {
        AppMethodBeat.i(19808);
        if (PatchProxy.proxy(new Object[]{parent, new Integer(capacity)}, this, patchRedirect, false, 7657, new Class[]{ViewGroup.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19808);
            return;
        }
        // Skips while any earlier batch is outstanding. For example, after requesting 2 and
        // receiving 1, the counter is 1 and no new batch starts.
        if (pendingInflations != 0) { // already has pending things there
            AppMethodBeat.o(19808);
            return;
        }
        pendingInflations = capacity;

        AsyncLayoutInflater inflater = new AsyncLayoutInflater(parent.getContext());
        for (int i = 0; i < capacity; i++) {
            // AsyncLayoutInflater hands each inflated view to this callback on the UI thread;
            // parent only supplies layout parameters.
            inflater.inflate(layoutResId, parent, (view, resid, rp) -> onPrefetched(view, resid, rp));
        }
        AppMethodBeat.o(19808);
    }

    private void onPrefetched(View view, int resid, ViewGroup parent) {
        AppMethodBeat.i(19810);
        if (PatchProxy.proxy(new Object[]{view, new Integer(resid), parent}, this, patchRedirect, false, 7659, new Class[]{View.class, Integer.TYPE, ViewGroup.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19810);
            return;
        }

        RecyclerView.ViewHolder vh = instantiateHolder(view);
        if (vh != null) {
            pool.add(vh);
        }
        // Decremented even when no holder was produced, so a failed instantiation does not block
        // later batches.
        pendingInflations--;
        AppMethodBeat.o(19810);
    }

    private RecyclerView.ViewHolder instantiateHolder(View view) {
        AppMethodBeat.i(19809);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, 7658, new Class[]{View.class}, RecyclerView.ViewHolder.class);
        if (proxyResult.isSupported) {
            RecyclerView.ViewHolder patched = (RecyclerView.ViewHolder) proxyResult.result;
            AppMethodBeat.o(19809);
            return patched;
        }

        RecyclerView.ViewHolder vh = null;
        try {
            // The holder class needs a constructor taking exactly one View. It may be non-public,
            // but a non-static inner class does not qualify, because its constructor also takes
            // the enclosing instance.
            Constructor ctor = holderClass.getDeclaredConstructor(View.class);
            ctor.setAccessible(true);
            vh = (RecyclerView.ViewHolder) ctor.newInstance(view);
        } catch (Throwable e) {
            e.printStackTrace();
            // use default here, sorry, we don't know how to create holder.
            try {
                vh = new AdapterDelegate.DefaultViewHolder(view);
                AppMethodBeat.o(19809);
                return vh;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        AppMethodBeat.o(19809);
        return vh;
    }
}
