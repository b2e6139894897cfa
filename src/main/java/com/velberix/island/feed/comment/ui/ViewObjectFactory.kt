/*
 * Supplies the list framework's ItemListener for comments: every Comment, whatever its item type,
 * becomes a CommentWithMultipleReplyViewObject built from the given context, action resolver and
 * framework factory. This object shares the simple name ViewObjectFactory with the framework's
 * factory type, so that parameter is written with its full package name.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.vo.CommentWithMultipleReplyViewObject
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

object ViewObjectFactory : ItemListener<Comment> {
    override fun createViewObject(
        comment: Comment,
        context: Context,
        actionResolver: ActionResolver,
        viewObjectFactory: com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
    ): ViewObject<*> {
        return newViewObject(
            comment,
            context,
            actionResolver,
            viewObjectFactory
        )
    }

    /**
     * Returns the concrete view object class, while createViewObject widens the result to
     * ViewObject<*>.
     */
    private fun newViewObject(
        comment: Comment,
        context: Context,
        actionResolver: ActionResolver,
        viewObjectFactory: com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
    ): CommentWithMultipleReplyViewObject {
        return CommentWithMultipleReplyViewObject(
            context,
            comment,
            actionResolver,
            viewObjectFactory
        )
    }

}
