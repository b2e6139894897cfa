/*
 * Validates each comment-list response in the doOnNext stage before mapping, turning bad results
 * into ApiException that the subscriber's error callback receives. A first page holding only hot
 * comments passes, so those can still be shown.
 */
package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.CommentResponse
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer

/**
 * 回应res的消费者。status不为200时抛出异常;评论列表为空且没有置顶评论时,加载更多抛出FULL,否则热评也为空时抛出EMPTY。
 */
class EmptyCheckConsumer(private val loadMore: Boolean): Consumer<ModelBase<CommentResponse>> {

    @Throws(Exception::class)
    override fun accept(response: ModelBase<CommentResponse>) {
        checkCommentResponse(response)
    }

    fun checkCommentResponse(response: ModelBase<CommentResponse>) {

        if ( response.status == 200) {
            // A page counts as empty only when it has neither regular comments nor a top comment.
            if (response.data.commentList.isNullOrEmpty()
                    && response.data.top == null) {
                // The presenter passes its isLoadMore flag here; a continuation page with nothing
                // new ends paging with FULL.
                if ( loadMore ) {
                    throw ApiException(ApiException.ErrorType.FULL, "request data empty.")
                } else {
                    if (response.data.hotCommentList.isNullOrEmpty()) {
                        throw ApiException(ApiException.ErrorType.EMPTY,"request data empty.")
                    }
                }
            }
        } else {
            val exception = ApiException(ApiException.ErrorType.STATUS,"request status error. , status=${response.status}")
            // Marked non-reportable; the STATUS type tells status failures apart from EMPTY and
            // FULL.
            exception.isReportable = false
            throw exception
        }
    }
}
