package com.galbelix.commonbase.core

import io.reactivex.functions.Consumer

/**
 * Adapter from a lambda of type (T?) -> Any? to the [Consumer] functional interface.
 */
class ConsumerAdapter<T>(private val function: (T?) -> Any?) : Consumer<T> {
    override fun accept(o: T?) {
        // The function's return value is discarded.
        function(o)
    }
}
