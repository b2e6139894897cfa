/*
 * Lets a lambda act as an ActionHandler. Each call to handle passes its four arguments straight to
 * function and drops the result.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Creates an ActionHandler from a [function].
 */
class LambdaItemRendererI(
        private val function: (context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) -> Any?) : ActionHandler<Any?> {

    override fun handle(context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16556)
        // Matrix pairs this mark with the closing mark below by their shared id.
        function(context, i, t, viewObject)
        AppMethodBeat.o(16556)
    }
}
