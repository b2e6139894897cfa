package com.velberix.island.feed

import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

/**
 * Rx consumer that receives errors.
 */
object ThrowableConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppMethodBeat.i(11301)
        onError(t)
        AppMethodBeat.o(11301)
    }

    /**
     * Does nothing: the error is neither logged nor rethrown.
     */
    fun onError(throwable: Throwable) {}
}
