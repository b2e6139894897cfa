/*
 * Wraps an RxJava Action as a Consumer that runs it only for a true value; non-Boolean input
 * throws ClassCastException.
 */
package com.velberix.island.feed.detail

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ActionOnTrue(private val action: Action) : Consumer<Any> {
    override fun accept(o: Any) {
        acceptIfTrue(o as Boolean)
    }

    fun acceptIfTrue(boolean: Boolean) {
        if (boolean) {
            action.run()
        }
    }
}
