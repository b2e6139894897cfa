package com.velberix.island.publish.export

/**
 * 处理发布过程逻辑控制器
 */
interface PublishController {

    /**
     * 重新发布
     */
    fun retryPublish(publishInfo: PublishInfo)

    /**
     * 是否有发布正在进行中
     */
    fun isPublishProcessing() : Boolean

    /**
     * 终止发布
     */
    fun abortPublish()

    /**
     * 添加一个结果针对监听回调
     */
    fun addPublishResultCallback(publishId: String, publishCallback: PublishCallback)

    /**
     * 根据发布ID移除结果回调
     */
    fun removePublishResultCallback(publishId: String, publishCallback: PublishCallback)

    /**
     * 发送一次点击发布按钮事件埋点
     */
    fun trackClickPublish()

}
