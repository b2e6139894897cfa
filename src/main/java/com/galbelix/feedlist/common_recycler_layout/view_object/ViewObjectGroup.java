package com.galbelix.feedlist.common_recycler_layout.view_object;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory;
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A row made of rows: the adapter lists its children in its place (a child may be the group
 * itself, as its header row). Each child's parent is the group.
 */
public abstract class ViewObjectGroup<VH extends RecyclerView.ViewHolder> extends ViewObject<VH> {
    private final List<ViewObject> children = new ArrayList<>();

    public ViewObjectGroup(Context context, Object data, ActionResolver actionResolver, ViewObjectFactory viewObjectFactory) {
        super(context, data, actionResolver, viewObjectFactory);
    }

    public int getViewObjectCount() {
        return children.size();
    }

    public ViewObject getViewObject(int index) {
        return children.get(index);
    }

    public void addViewObject(ViewObject viewObject) {
        if (viewObject != this) {
            viewObject.setParent(this);
        }
        children.add(viewObject);
    }
}
