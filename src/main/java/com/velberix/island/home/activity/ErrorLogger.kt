/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package com.velberix.island.home.activity

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
