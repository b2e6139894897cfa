/*
 * Adapts a Kotlin lambda to the ActionHandler interface: handle passes its context, type, view
 * data and view object to the lambda unchanged, so callers can write item actions inline.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class ItemActionAdapter(private val action: (context: Context?, type: Int, viewData: Any?, viewObject: ViewObject<*>?) -> Unit) : ActionHandler<Any?> {
    override fun handle(context: Context?, type: Int, viewData: Any?, viewObject: ViewObject<*>?) {
        action.invoke(context, type, viewData, viewObject)
    }
}
