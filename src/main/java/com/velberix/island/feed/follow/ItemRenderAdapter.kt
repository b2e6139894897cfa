/*
 * Wraps a four-argument Kotlin function as an ActionHandler: handle passes the context, position,
 * data and view object to that function unchanged, so list actions can be written as lambdas.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

class ItemRenderAdapter(
        private val action: (Context, Int, Any?, ViewObject<*>) -> Unit) : ActionHandler<Any?> {
    override fun handle(context: Context, position: Int, data: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(13286);
        action.invoke(context, position, data, viewObject)
        AppMethodBeat.o(13286);
    }
}
