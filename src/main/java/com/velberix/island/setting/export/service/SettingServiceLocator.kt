/*
 * Returns the AvatarApi implementation registered with the router under the key "setting".
 */
package com.velberix.island.setting.export.service

import com.sankuai.waimai.router.Router

/**
 * 设置模块服务定位器
 */
object SettingServiceLocator {
    fun getService(): AvatarApi {
        return Router.getService(AvatarApi::class.java, "setting") as AvatarApi
    }
}
