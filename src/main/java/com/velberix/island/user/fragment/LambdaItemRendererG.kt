/*
 * Bridges a four-argument lambda to ActionHandler. Arguments reach function unchanged, and its
 * Any? result is thrown away because handle returns Unit.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Creates an ActionHandler from a [function].
 */
class LambdaItemRendererG(
        private val function: (context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) -> Any?) : ActionHandler<Any?> {

    override fun handle(context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16504)
        // The closing mark is skipped if function throws.
        function(context, i, t, viewObject)
        AppMethodBeat.o(16504)
    }
}
