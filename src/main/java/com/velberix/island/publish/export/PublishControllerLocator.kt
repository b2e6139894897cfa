/*
 * Looks up the PublishController implementation registered with the router under
 * publish_controller.
 */
package com.velberix.island.publish.export

import com.sankuai.waimai.router.Router

object PublishControllerLocator {

    /**
     * 获取发布控制器
     */
    fun getController(): PublishController {
        return Router.getService(PublishController::class.java, "publish_controller")
    }

}
