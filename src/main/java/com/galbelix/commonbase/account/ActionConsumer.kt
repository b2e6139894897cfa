/*
 * Adapts a Kotlin error callback into an RxJava Consumer that forwards every Throwable unchanged.
 */
package com.galbelix.commonbase.account

class ActionConsumer(
    private val callback: (Throwable) -> Unit
) : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(t: Throwable) {
        onError(t)
    }

    private fun onError(
        t: Throwable
    ) {
        callback(t)
    }
}
