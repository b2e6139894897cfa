package com.velberix.island.user.export.service

import com.velberix.island.user.export.router.UserServiceProvider

/**
 * The user service under the name the card feed reads it by; see UserServiceProvider.
 */
object UserServiceHolder {
    fun get() = UserServiceProvider.userService
}
