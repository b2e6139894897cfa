/*
 * Reports a finished comment request to the listener with the original text and reply target. The
 * request counts as a success only when the response status is 200, so a response with status 500
 * still arrives here but reaches the listener as false.
 */
package com.velberix.island.feed.comment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.model.ModelBase
import com.velberix.island.feed.comment.model.PostCommentResult
import io.reactivex.functions.Consumer

class PostCommentSuccessHandler(private val commentPostRequestListener: CommentPostListener?, private val text: String, private val replyTarget: Any?) : Consumer<Any?> {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(result: Any?) {
        // Only the ModelBase part of this cast is checked at runtime, so an emitted object that is
        // not a ModelBase fails here with ClassCastException.
        handleResult(result as ModelBase<PostCommentResult>)
    }

    fun handleResult(response: ModelBase<PostCommentResult>) {
        if (PatchProxy.proxy(arrayOf<Any?>(response), this, patchRedirect, false, 362, arrayOf<Class<*>?>(ModelBase::class.java), Void.TYPE).isSupported) {
            return
        }

        // The PostCommentResult payload is not read; only the status decides the flag.
        commentPostRequestListener?.invoke(text, replyTarget, response.status == 200)
    }
}
