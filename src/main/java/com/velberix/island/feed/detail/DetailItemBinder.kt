/*
 * Generic lambda-to-ActionHandler adapter: the model keeps its type T from handler to lambda, and
 * each handle call forwards all four arguments as given.
 */
package com.velberix.island.feed.detail

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class DetailItemBinder<T>(private val action: (Context, Int, T, ViewObject<*>) -> Unit): ActionHandler<T> {
    override fun handle(context: Context, index: Int, model: T, clickedViewObject: ViewObject<*>) {
        action.invoke(context, index, model, clickedViewObject)
    }
}
