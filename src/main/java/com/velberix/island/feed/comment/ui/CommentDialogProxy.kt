package com.velberix.island.feed.comment.ui

import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.export.model.Video

/**
 * What the comment detail sheet offers its host: the listener told about deleted comments and a
 * callback for posted comments and author follows. The sheet's list controller is attached once
 * its view exists; a listener set before that is handed on then.
 */
class CommentDialogProxy {

    var controller: CommentListController? = null
        private set
    var callback: Callback? = null
        private set
    private var deletedListener: CommentListController.OnCommentDeletedListener? = null

    interface Listener : CommentListController.OnCommentDeletedListener

    interface Callback {
        fun onAuthorFollowClicked(video: Video)

        fun onCommentSuccess(position: Int, comment: Comment)
    }

    fun attach(controller: CommentListController) {
        this.controller = controller
        controller.deleteListener = deletedListener
    }

    fun setListener(listener: Listener?) {
        setOnCommentDeletedListener(listener)
    }

    fun setOnCommentDeletedListener(listener: CommentListController.OnCommentDeletedListener?) {
        deletedListener = listener
        controller?.deleteListener = listener
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }
}
