package com.velberix.island.publish

import com.velberix.island.publish.export.PublishCallback
import com.velberix.island.publish.export.PublishController
import com.velberix.island.publish.export.PublishInfo
import com.xiaomi.bn.utils.coreutils.ToastUtils

/**
 * Implements the exported publish controller by delegating to the shared VideoPublisher state,
 * with click tracking sent to PublishTracker.
 */
class PublishServiceImpl : PublishController {

    override fun isPublishProcessing(): Boolean {
        return VideoPublisher.isUploading()
    }

    override fun trackClickPublish() {
        PublishTracker.trackClickPublish()
    }

    override fun abortPublish() {
        VideoPublisher.resetPublishState()
    }

    override fun retryPublish(publishInfo: PublishInfo) {
        // A retry while an upload is running only shows a toast, so the running upload's
        // parameters are not overwritten.
        if (VideoPublisher.isUploading()) {
            ToastUtils.showRes(R.string.publish_uploading_toast)
        } else {
            VideoPublisher.setPublishParams(publishInfo)
            VideoPublisher.startPublish()
        }
    }

    override fun addPublishResultCallback(page: String, callback: PublishCallback) {
        // Registering a callback also marks this page as the current one.
        VideoPublisher.currentPage = page
        VideoPublisher.addCallback(page, callback)
    }

    override fun removePublishResultCallback(page: String, callback: PublishCallback) {
        // Clears the current page whichever page is removing its callback.
        VideoPublisher.currentPage = null
        VideoPublisher.removeCallback(page, callback)
    }
}
