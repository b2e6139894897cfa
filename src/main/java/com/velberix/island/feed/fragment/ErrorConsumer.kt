/*
 * Accepts a Throwable and does nothing with it, so errors routed here are dropped without logging.
 */
package com.velberix.island.feed.fragment

import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

/** Consumer that silently ignores errors. */
object ErrorConsumer : Consumer<Throwable> {
    fun handleError(t: Throwable?) {
    }

    override fun accept(p1: Throwable?) {
        AppMethodBeat.i(13366)
        handleError(p1)
        AppMethodBeat.o(13366)
    }
}
