/*
 * Reuses all of CommentViewObject's binding for a reply row. It only swaps the layout and requests
 * the avatar at 20 by 20 instead of the parent's 27.
 */
package com.velberix.island.feed.comment.vo

import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class CommentReplyViewObject(context: Context, data: Comment, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory)
    : CommentViewObject(context, data, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId(): Int {
        return R.layout.item_comment_reply_list
    }

    override val avatarWidth: Int
        get() = 20

    override val avatarHeight: Int
        get() = 20
}
