package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.uber.autodispose.ScopeProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * Pairs the comment view with the callback that receives its user actions.
 */
interface CommentContract {

    /**
     * The view gives the presenter its lifecycle scope; its presenter is a CommentActionCallback.
     */
    interface CommentView {

        var presenter: CommentActionCallback

        fun getLifecycleProvider(): ScopeProvider

        fun onCommentLoaded(items: List<ViewObject<*>>, append: Boolean, hasMore: Boolean)

        fun onNoMoreData()

        fun onEmptyData()

        fun onReplyLoaded(expand: CommentExpand, items: List<ViewObject<*>>, offset: Int)

        fun onReplyLoadFailed(expand: CommentExpand, offset: Int)

        /**
         * replyTo defaults to null, so callers posting a top-level comment can omit it.
         */
        fun onPostCommentResult(comment: Comment, success: Boolean, adapterPosition: Int, replyTo: Comment? = null)

        fun onPostCommentTaskFinished(awardCoin: Int)

        fun onLikeCommentResult(success: Boolean, comment: Comment)

        val actionDelegateProvider: ObjectActionRouter

        val viewObjectProvider: ItemConverterRegistry

        fun onLoadFailed(isLoadMore: Boolean)

        fun buildAuthorDescComment(): Comment?
    }


    interface CommentActionCallback {

        fun onLikeComment(comment: Comment, isSelected: Boolean)

        /**
         * replyTo is null for a comment on the video itself; position is where the new row goes.
         */
        fun onPostComment(announceId: String, replyTo: Comment?, text: String, position: Int)

        /**
         * Loads a page of comments; isLoadMore true continues from the stored cursor.
         */
        fun onLoadComments(
            videoId: String,
            topCommentId: String,
            topCommentReplyId: String,
            isLoadMore: Boolean
        )

        /**
         * Posts a reply under the comment replyId.
         */
        fun onPostReply(
            videoId: String,
            replyId: String?,
            text: String,
            position: Int
        )

        /**
         * adapterPosition is passed with the expand item so the reply result can be placed in the
         * list.
         */
        fun onReplyAction(expand: CommentExpand, adapterPosition: Int)
    }
}
