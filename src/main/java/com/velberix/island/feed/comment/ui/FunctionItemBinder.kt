/*
 * Adapts a four-argument lambda into an ActionHandler: every handle call passes its context, event
 * code, parent and view object straight to bindFunction.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class FunctionItemBinder constructor(private val bindFunction: ((Context, Int, Any?, ViewObject<*>?) -> Unit)) : ActionHandler<Any?> {

    override fun handle(context: Context, eventCode: Int, parent: Any?, viewObject: ViewObject<*>?) {
        bindFunction.invoke(context, eventCode, parent, viewObject)
    }

}
