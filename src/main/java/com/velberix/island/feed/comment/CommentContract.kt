package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.galbelix.commonbase.base.lifecycle.AutoDisposeProvider
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.provider.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * Pairs the comment view with the callback that receives its user actions.
 */
interface CommentContract {

    /**
     * The view's AutoDisposeProvider is typed on CommentActionCallback.
     */
    interface CommentView: AutoDisposeProvider<CommentActionCallback> {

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

        fun getActionDelegateProvider(): ObjectActionRouter

        fun getViewObjectProvider(): ItemConverterRegistry

        fun onLoadFailed(isRefresh: Boolean)

        fun buildAuthorDescComment(): Comment
    }


    interface CommentActionCallback {

        fun onLikeComment(comment: Comment, isSelected: Boolean)

        /**
         * Here replyTo is non-null, unlike in onPostCommentResult where it may be absent.
         */
        fun onPostComment(announceId: String, replyTo: Comment, text: String, source: Int)

        fun onFavoriteComment(
            authorId: String,
            announceId: String,
            commentId: String,
            supported: Boolean
        )

        fun onReportComment(
            authorId: String,
            announceId: String,
            commentId: String,
            reason: Int
        )

        /**
         * adapterPosition is passed with the expand item so the reply result can be placed in the
         * list.
         */
        fun onReplyAction(expand: CommentExpand, adapterPosition: Int)
    }
}
