/*
 * Turns any Boolean result into a Pair(0, 0) event posted on the "activity_result" bus channel,
 * ignoring the value itself.
 */
package com.velberix.island.home.activity

import com.jeremyliao.liveeventbus.LiveEventBus
import io.reactivex.functions.Consumer

object ActivityResultNotifier : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        LiveEventBus.get<Any>("activity_result").post(Pair(0, 0))
    }
}
