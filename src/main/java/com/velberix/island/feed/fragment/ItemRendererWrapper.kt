/*
 * Wraps a lambda as an ActionHandler of Any?, so each handle call simply invokes the lambda with
 * the same context, index, data and view object.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class ItemRendererWrapper(private val block: (Context, Int, Any?, ViewObject<*>) -> Unit) :
    ActionHandler<Any?> {
    override fun handle(context: Context, index: Int, data: Any?, viewObject: ViewObject<*>) {
        block.invoke(context, index, data, viewObject)
    }
}
