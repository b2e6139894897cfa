/*
 * Turns a failed comment post into a call of the listener with success false. The call carries the
 * same text and reply target that were sent, so the caller can tell which submission failed.
 */
package com.velberix.island.feed.comment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.functions.Consumer

/**
 * 评论发表错误处理
 */
class PostCommentErrorHandler(private val commentPostRequestListener: CommentPostListener?, private val text: String, private val replyTarget: Any?) : Consumer<Any?> {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Receives the RxJava error as Any and casts it to Throwable before delegating. The error
     * itself is not passed on to the listener.
     */
    override fun accept(throwable: Any?) {
        handleError(throwable as Throwable)
    }

    fun handleError(throwable: Throwable) {
        if (PatchProxy.proxy(arrayOf<Any?>(throwable), this, patchRedirect, false, 363, arrayOf<Class<*>?>(Throwable::class.java), Void.TYPE).isSupported) {
            return
        }

        commentPostRequestListener?.invoke(text, replyTarget, false)
    }
}
