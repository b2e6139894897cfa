/*
 * Serves as the Rx error consumer and prints each received throwable's stack trace.
 */
package com.velberix.island.feed.stream

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
