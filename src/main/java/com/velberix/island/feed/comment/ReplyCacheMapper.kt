/*
 * Runs after ReplyCheckConsumer and appends each checked reply page to
 * CommentRegistry.cachedReplyPages under the expanded comment's id. The page is paired with the
 * cursor it was requested with, and the unwrapped data is returned downstream.
 */
package com.velberix.island.feed.comment

import com.velberix.island.feed.comment.model.CommentExpand
import com.velberix.island.feed.comment.model.CommentResponse
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.BaseTypeUtils
import io.reactivex.functions.Function
import java.util.concurrent.CopyOnWriteArrayList

class ReplyCacheMapper(val expand: CommentExpand): Function<ModelBase<CommentResponse>, CommentResponse> {

    override fun apply(response: ModelBase<CommentResponse>): CommentResponse {
        return cacheReplies(response)
    }

    fun cacheReplies(response: ModelBase<CommentResponse>): CommentResponse {
        var list = CommentRegistry.cachedReplyPages[expand.commentId]
        if ( list == null ) {
            list = CopyOnWriteArrayList()
        }
        // The key is the request's after cursor, read before onReplyAction's success handler
        // replaces expand.after, which lets fetchReplies find this page again.
        list.add(Pair(BaseTypeUtils.ensureStringValidate(expand.after), response.data))
        CommentRegistry.cachedReplyPages[BaseTypeUtils.ensureStringValidate(expand.commentId)] = list
        return response.data
    }
}
