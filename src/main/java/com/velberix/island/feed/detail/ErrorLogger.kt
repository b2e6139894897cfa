/*
 * Consumer that casts every received value to Throwable and prints its stack trace.
 */
package com.velberix.island.feed.detail

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Any> {
    override fun accept(error: Any) {
        logError(error as Throwable)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
