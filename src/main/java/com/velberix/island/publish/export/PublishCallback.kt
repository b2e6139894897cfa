package com.velberix.island.publish.export

/**
 * Receives the start, progress, success and failure of one publish. It is registered per publish
 * ID through PublishController.
 */
interface PublishCallback {

    /**
     * 发布过程中的请求进度
     *
     * @param publishInfo 发布信息
     * @param progress 进度值
     */
    fun onPublishProgress(progress: Int, publishInfo: PublishInfo)

    /**
     * 发布成功回调
     *
     * @param publishInfo 这次发布信息
     */
    fun onPublishSuccess(publishInfo: PublishInfo)

    /**
     * 发布失败回调
     *
     * @param publishInfo 这次发布信息
     */
    fun onPublishFailed(publishInfo: PublishInfo, reason: String?)

    /**
     * 发布开始
     *
     * @param publishInfo 这次发布信息
     */
    fun onPublishStart(publishInfo: PublishInfo)

}
