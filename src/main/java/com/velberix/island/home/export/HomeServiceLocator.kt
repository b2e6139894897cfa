/*
 * Looks up the ChannelService registered under "/home" through Router, and callers must handle a
 * null result.
 */
package com.velberix.island.home.export

import com.sankuai.waimai.router.Router

object HomeServiceLocator {
    fun getService(): ChannelService? {
        return Router.getService(ChannelService::class.java, "/home")
    }
}
