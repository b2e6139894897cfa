/*
 * RxJava consumer that accepts a Boolean result and does nothing with it.
 */
package com.velberix.island.home.activity

import io.reactivex.functions.Consumer

object IgnoreResultConsumer : Consumer<Boolean> {

    override fun accept(t: Boolean) = Unit
}
