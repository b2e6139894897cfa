/*
 * Validates reply-page responses in requestReplies before they are cached. A non-200 status throws
 * a non-reportable STATUS error, and an empty reply list throws FULL, which onReplyAction turns
 * into a collapsed control.
 */
package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.CommentResponse
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer

/**
 * 回应res的消费者。status不为200时抛出异常;回复列表为空时抛出FULL。
 */
class ReplyCheckConsumer: Consumer<ModelBase<CommentResponse>> {

    companion object {
        /**
         * One shared instance is reused for every reply request; the class holds no state.
         */
        val INSTANCE = ReplyCheckConsumer()
    }
    @Throws(Exception::class)
    override fun accept(response: ModelBase<CommentResponse>) {
        checkReplyResponse(response)
    }

    fun checkReplyResponse(response: ModelBase<CommentResponse>) {

        if ( response.status == 200) {
            if (response.data.commentList.isNullOrEmpty()) {
                throw ApiException(ApiException.ErrorType.FULL, "request data empty.")
            }
        } else {
            val exception = ApiException(ApiException.ErrorType.STATUS,"request status error. , status=${response.status}")
            exception.isReportable = false
            throw exception
        }
    }
}
