package com.galbelix.feedlist.common_recycler_layout.view_object;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewAdapter;
import com.galbelix.feedlist.common_recycler_layout.action.ActionListener;
import com.galbelix.feedlist.common_recycler_layout.adatper_delegate.AdapterDelegate;
import com.galbelix.feedlist.common_recycler_layout.adatper_delegate.PrefetchViewHolderFactory;
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory;
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One row of a list: it holds its data, names its layout and binds its holder. The holder class is
 * the ViewHolder type argument the subclass gives (read back by reflection; it needs a (View)
 * constructor). Rows raise actions by id; the ActionResolver finds the handler registered for the
 * payload's class and the id.
 */
public abstract class ViewObject<VH extends RecyclerView.ViewHolder> {

    public enum LifeCycleEvent {
        onRecyclerViewAttached, onRecyclerViewDetached, onScrollIn, onScrollOut, onContextResume
    }

    private final Context context;
    private Object data;
    private final ActionResolver actionResolver;
    private final ViewObjectFactory viewObjectFactory;
    private CommonRecyclerViewAdapter adapter;
    private ViewObject parent;

    public ViewObject(Context context, Object data, ActionResolver actionResolver, ViewObjectFactory viewObjectFactory) {
        this.context = context;
        this.data = data;
        this.actionResolver = actionResolver;
        this.viewObjectFactory = viewObjectFactory;
    }

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(VH holder);

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The row's data is the payload.
     */
    public void raiseAction(int actionId) {
        raiseAction(actionId, data);
    }

    public void raiseAction(int actionId, Object payload) {
        if (actionResolver == null) {
            return;
        }
        ActionListener listener = actionResolver.resolve(payload);
        if (listener != null) {
            listener.onActionRaised(context, getClass(), actionId, payload, this);
        }
    }

    /**
     * Rebinds this row, if it is in an adapter.
     */
    public void notifyChanged() {
        if (adapter == null) {
            return;
        }
        int index = adapter.indexOfViewObject(this);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    public void setAdapter(CommonRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    public ViewObject getParent() {
        return parent;
    }

    public void setParent(ViewObject parent) {
        this.parent = parent;
    }

    public AdapterDelegate getAdapterDelegate() {
        return new AdapterDelegate(this, new PrefetchViewHolderFactory(getLayoutId(), findHolderClass(), false));
    }

    /**
     * The first ViewHolder class among the type arguments of this class's superclasses, or null
     * (then the factory uses its default holder).
     */
    private Class findHolderClass() {
        for (Class cls = getClass(); cls != null && cls != ViewObject.class; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && RecyclerView.ViewHolder.class.isAssignableFrom((Class) arg)) {
                        return (Class) arg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lifecycle events reach rows registered with the adapter (registerViewObject); rows that
     * care override this.
     */
    public void dispatchLifeCycleNotify(LifeCycleEvent event) {
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void onViewRecycled() {
    }

    /**
     * A full row of the grid by default.
     */
    public int getSpanSize() {
        return adapter != null ? adapter.getSpanCount2() : 1;
    }

    public int getSideMarginForMultiColumn() {
        return 0;
    }

    public boolean ignoreSideMargin() {
        return false;
    }
}
