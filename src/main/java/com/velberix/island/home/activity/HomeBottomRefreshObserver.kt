/*
 * Relays every LiveData change, whatever its value, as an empty-string event on the
 * "home_bottom_refresh" bus channel.
 */
package com.velberix.island.home.activity

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object HomeBottomRefreshObserver : Observer<Any> {
    override fun onChanged(t: Any) {
        LiveEventBus.get<Any>("home_bottom_refresh").post("")
    }
}
