/*
 * Holds a single Rx Consumer that drops errors. Values that come through the Consumer<Any> accept
 * are cast to Throwable and passed to handleError, and Throwable-typed calls to the accept
 * overload go to onError; both handlers are empty.
 */
package com.velberix.island.feed

import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

/**
 * Consumer that ignores the received error.
 */
object ThrowableConsumer:Consumer<Any> {
    init {
        AppMethodBeat.i(11173)
        AppMethodBeat.o(11173)
    }

    /**
     * Any value that is not a Throwable throws ClassCastException at this cast.
     */
    override  fun accept(t: Any) {
        AppMethodBeat.i(11172);
        handleError(t as Throwable);
        AppMethodBeat.o(11172)
    }

    fun handleError(throwable: Throwable) {
    }

    /**
     * Rx consumer form that receives errors.
     */
    fun accept(t: Throwable) {
        // Kotlin callers with a Throwable-typed argument pick this more specific overload at
        // compile time, while calls through the Consumer interface reach accept(Any).
        AppMethodBeat.i(11301)
        onError(t)
        AppMethodBeat.o(11301)
    }

    fun onError(throwable: Throwable) {}

}
