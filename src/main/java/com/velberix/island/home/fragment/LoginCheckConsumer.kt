/*
 * Consumer for the account service's login check: when the result is true, it posts 2 to the
 * home_select_page bus event.
 */
package com.velberix.island.home.fragment

import com.jeremyliao.liveeventbus.LiveEventBus
import io.reactivex.functions.Consumer

class LoginCheckConsumer : Consumer<Boolean> {
    override fun accept(isLogin: Boolean) {
        onLoginCheckResult(isLogin)
    }

    private fun onLoginCheckResult(isLogin: Boolean) {
        if (isLogin) {
            LiveEventBus.get("home_select_page", Int::class.java).post(2)
        }
    }

}
