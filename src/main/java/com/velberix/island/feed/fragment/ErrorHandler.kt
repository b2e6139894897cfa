/*
 * Serves as an RxJava error consumer that takes any Throwable and discards it.
 */
package com.velberix.island.feed.fragment

import io.reactivex.functions.Consumer

internal object ErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(e: Throwable) {
        // 忽略错误
    }
}
