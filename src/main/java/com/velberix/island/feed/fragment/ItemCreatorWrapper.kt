/*
 * Turns a Kotlin lambda into an ActionHandler; handle does no work of its own and hands all four
 * arguments, unchanged, straight to the lambda.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class ItemCreatorWrapper(private val block: (Context, Int, Any?, ViewObject<*>) -> Unit) :
    ActionHandler<Any?> {
    override fun handle(context: Context, index: Int, data: Any?, viewObject: ViewObject<*>) {
        block.invoke(context, index, data, viewObject)
    }
}
