/*
 * Rx error consumer that prints each throwable's stack trace and does nothing else.
 */
package com.velberix.island.feed.cardfeed

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        logError(e)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
