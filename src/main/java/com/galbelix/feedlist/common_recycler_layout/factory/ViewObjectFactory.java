package com.galbelix.feedlist.common_recycler_layout.factory;

import android.content.Context;

import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver;
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject;

/**
 * Makes the row for a data object (ItemConverterRegistry is one); rows get it so they can make
 * rows of their own.
 */
public interface ViewObjectFactory {
    ViewObject createViewObject(Object data, Context context, ActionResolver actionResolver);
}
