/*
 * Wraps a four-argument lambda as an ActionHandler over untyped models, passing each handle call's
 * context, index, model and clicked view object straight through.
 */
package com.velberix.island.feed.detail

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class DetailCardBinder(private val action: (Context, Int, Any?, ViewObject<*>) -> Unit): ActionHandler<Any?> {
    override fun handle(context: Context, index: Int, model: Any?, clickedViewObject: ViewObject<*>) {
        action.invoke(context, index, model, clickedViewObject)
    }
}
