/*
 * Makes an ActionHandler out of a lambda. handle calls function with the same four arguments it
 * receives, and whatever function returns is ignored.
 */
package com.velberix.island.user.fragment

import android.content.Context
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Creates an ActionHandler from a [function].
 */
class LambdaItemRendererF(
        private val function: (context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) -> Any?) : ActionHandler<Any?> {

    override fun handle(context: Context, i: Int, t: Any?, viewObject: ViewObject<*>) {
        AppMethodBeat.i(16461)
        // The trace id here must match the opening mark so that Matrix can pair the two.
        function(context, i, t, viewObject)
        AppMethodBeat.o(16461)
    }
}
