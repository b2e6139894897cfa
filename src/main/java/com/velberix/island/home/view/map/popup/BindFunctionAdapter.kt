/*
 * Wraps a plain lambda as an ActionHandler. Every handle call passes its context, position, data
 * and view object to that lambda unchanged.
 */
package com.velberix.island.home.view.map.popup

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class BindFunctionAdapter(private val callback:(Context,position: Int, data: Any?, viewObject: ViewObject<*>) -> Unit):ActionHandler<Any> {

    override fun handle(
        context: Context,
        position: Int,
        data: Any?,
        viewObject: ViewObject<*>
    ) {
        callback.invoke(context,position, data, viewObject)
    }
}
