package com.velberix.island.user.export.router

import com.sankuai.waimai.router.Router

/**
 * Reader of the user module's service, registered with the router under the key "User".
 */
object UserServiceProvider {

    /** Resolved on every read; null when nothing is registered under "User". */
    val userService: UserService?
        @JvmName("userService") get() = Router.getService<UserService, UserService>(UserService::class.java, "User")

    // The same lookup under the other names callers use.
    fun getUserService() = userService
    fun getService() = userService
    fun get() = userService
}
