/*
 * Listens for login state changes. On login, it reports the current user's token to
 * OneTrackStatistics, using a fallback when no service or user exists. On logout, it posts 1 to
 * home_select_page and records a logout.
 */
package com.velberix.island.home.fragment

import com.jeremyliao.liveeventbus.LiveEventBus
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import io.reactivex.functions.Consumer

class LoginStateConsumer : Consumer<Boolean> {
    override fun accept(isLogin: Boolean) {
        onLoginStateChanged(isLogin)
    }

    private fun onLoginStateChanged(isLogin: Boolean) {
        if (isLogin) {
            OneTrackStatistics
                .login(AccountServiceLocator.getAccountService()?.getUser()?.token ?: "", false)
        } else {
            LiveEventBus.get("home_select_page", Int::class.java).post(1)
            OneTrackStatistics.logout()
        }

    }

}
