package com.galbelix.feedlist.common_recycler_layout.factory;

import android.content.Context;

import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * Makes the row for one data class, registered with an ItemConverterRegistry.
 */
public interface ItemListener<T> {
    ViewObject createViewObject(T data, Context context, ActionResolver actionResolver, ViewObjectFactory viewObjectFactory);
}
