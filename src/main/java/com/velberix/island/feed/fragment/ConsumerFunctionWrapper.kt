/*
 * Adapts a Kotlin lambda to RxJava's Consumer by forwarding each accepted value.
 */
package com.velberix.island.feed.fragment

import io.reactivex.functions.Consumer

class ConsumerFunctionWrapper(private val block: (Any?) -> Unit) : Consumer<Any?> {

    override fun accept(value: Any?) {
        block.invoke(value)
    }

}
