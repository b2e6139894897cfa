/*
 * Wraps a Kotlin (Throwable) -> Unit function as an RxJava Consumer, so a function object can be
 * passed as an onError callback.
 */
package com.velberix.island.feed.follow

import com.tencent.matrix.trace.core.AppMethodBeat

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Throwable) -> Unit) : Consumer<Throwable> {

    override fun accept(tx: Throwable) {
        AppMethodBeat.i(13311);
        function.invoke(tx)
        AppMethodBeat.o(13311);
    }
}
