/*
 * Adapts a four-argument lambda into the feed list's ActionHandler, so a caller can supply action
 * handling without writing a subclass.
 */
package com.velberix.island.publish

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class ItemBinderAdapter internal constructor(private val action: (Context?, Int, Any?, ViewObject<*>) -> Unit) : ActionHandler<Any> {

    override fun handle(context: Context?, longClickPInt: Int, data: Any?, viewObject: ViewObject<*>) {
        // All four arguments pass through unchanged to the lambda.
        action(context, longClickPInt, data, viewObject)
    }
}
