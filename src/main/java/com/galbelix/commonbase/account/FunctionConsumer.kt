/*
 * Adapts a Kotlin function to an RxJava Consumer by forwarding each value to it.
 */
package com.galbelix.commonbase.account

import io.reactivex.functions.Consumer

class FunctionConsumer<T : Any>(private val function: (T) -> Unit): Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
