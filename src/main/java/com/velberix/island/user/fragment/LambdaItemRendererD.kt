/*
 * Turns a four-argument lambda into an ActionHandler. handle hands context, i, t and viewObject to
 * function unchanged and discards the return value.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Creates an ActionHandler from a [function].
 */
class LambdaItemRendererD(
        private val function: (context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) -> Any?) : ActionHandler<Any?> {

    override fun handle(context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16356)
        // Matching enter and exit ids bracket the lambda call so that Matrix can time it.
        function(context, i, t, viewObject)
        AppMethodBeat.o(16356)
    }
}
