/*
 * Wraps a lambda as an ActionHandler. Each handle call forwards its four arguments to function as
 * they are, and the lambda's result is dropped.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Creates an ActionHandler from a [function].
 */
class LambdaItemRendererC(
        private val function: (context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) -> Any?) : ActionHandler<Any?> {

    override fun handle(context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16274)
        // The closing trace mark runs only if function returns normally.
        function(context, i, t, viewObject)
        AppMethodBeat.o(16274)
    }
}
