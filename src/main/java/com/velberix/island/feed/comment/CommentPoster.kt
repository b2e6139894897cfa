/*
 * Opens a comment input dialog and, once the user submits text, checks that an account is logged
 * in before sending the comment and reporting the outcome. showCommentDialog builds and shows the
 * dialog. Its submit listener asks the account service for a login check, and only a positive
 * answer leads to postComment2. postComment2 runs the request off the main thread and hands the
 * result to PostCommentSuccessHandler or PostCommentErrorHandler, which both end in the caller's
 * CommentPostListener. showCommentDialog, onSubmit, handleLoginResult and postComment2 each first
 * offer the call to PatchProxy, and when it reports the call as supported, its result replaces the
 * body.
 */
package com.velberix.island.feed.comment

import android.app.Dialog
import android.content.Context
import android.widget.Toast
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.ui.CommentInputDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonres.widget.CustomToast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.functions.Function3

/**
 * 评论发表回调
 */
typealias CommentPostListener = (text: String, replyTarget: Any?, success: Boolean) -> Unit

class CommentPoster{

    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    fun showCommentDialog(context: Context, userName: String, videoId: String, commentId: String, replyTarget: Any?, lifecycleProvider: ScopeProvider, maxCommentLength: Int, commentPostListener: CommentPostListener?): Dialog {
        // The argument array and the class array must follow the parameter order. The listener is
        // described as Function3 because a Kotlin function type of three parameters compiles to
        // that interface, and maxCommentLength is described by its primitive int class.
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(context, userName, videoId, commentId, replyTarget, lifecycleProvider, maxCommentLength, commentPostListener), this, patchRedirect, false, 360, arrayOf<Class<*>?>(Context::class.java, String::class.java, String::class.java, String::class.java, Any::class.java, ScopeProvider::class.java, Integer::class.javaPrimitiveType, Function3::class.java), Dialog::class.java)
        if (patchResult.isSupported) {
            return patchResult.result as Dialog
        }

        // maxCommentLength is handed to the dialog as given, and nothing here checks the text
        // length again before it is sent.
        val commentDialog = CommentInputDialog(context, maxCommentLength, object : CommentInputDialog.SubmitListener {

            var patchRedirect: ChangeQuickRedirect? = null
            // replyTarget here is the value the dialog passes back, and it shadows the method
            // parameter. So this value, not the argument, travels on to postComment2 and the
            // listener.
            override fun onSubmit(text: String, replyTarget: Any?) {
                if (PatchProxy.proxy(arrayOf<Any?>(text, replyTarget), this, patchRedirect, false, 364, arrayOf<Class<*>?>(String::class.java, Any::class.java), Void.TYPE).isSupported) {
                    return
                }
                // Without an account service the submission is dropped: no toast appears and the
                // listener is never called.
                val accountService =  AccountServiceLocator.getAccountService() ?: return

                // Sets how the login check prompts: a login page titled with publish_login_hint
                // and tagged with login source "4".
                val config = LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = context.getString(R.string.publish_login_hint)
                    loginSource = "4"
                }

                // Posting waits for this callback. A false answer shows comment_post_failed and
                // leaves the listener uncalled.
                accountService.checkLoginAndPhone(context, config, object : Consumer<Boolean> {
                    var patchRedirect: ChangeQuickRedirect? = null
                    override fun accept(isLogin: Boolean) {
                        handleLoginResult(isLogin as Boolean)
                    }

                    fun handleLoginResult(isLogined: Boolean) {
                        // The Boolean is described by its boxed class, matching the Any array that
                        // carries it.
                        if (PatchProxy.proxy(arrayOf<Any?>(isLogined), this, patchRedirect, false, 365, arrayOf<Class<*>?>(Boolean::class.javaObjectType), Void.TYPE).isSupported) {
                            return
                        }

                        if (isLogined) {
                            postComment2(videoId, commentId, text, replyTarget, lifecycleProvider, commentPostListener)
                        } else {
                            CustomToast.makeText(R.string.comment_post_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

            }
        }).apply {
            // The dialog is labelled with userName and the reply target before it is shown. The
            // same instance is returned so the caller can dismiss it.
            setReplyTo(userName, replyTarget)
            show()
        }

        return commentDialog

    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread. AutoDispose
     * ties the subscription to lifecycleProvider, so once that scope ends neither handler is
     * called.
     */
    private fun postComment2(videoId: String, commentId: String, text: String, replyTarget: Any?, lifecycleProvider: ScopeProvider, commentPostListener: CommentPostListener?) {
        if (PatchProxy.proxy(arrayOf<Any?>(videoId, commentId, text, replyTarget, lifecycleProvider, commentPostListener), this, patchRedirect, false, 361, arrayOf<Class<*>?>(String::class.java, String::class.java, String::class.java, Any::class.java, ScopeProvider::class.java, Function3::class.java), Void.TYPE).isSupported) {
            return
        }
        CommentApi.getService()
                .postComment(videoId, commentId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(PostCommentSuccessHandler(commentPostListener, text, replyTarget), PostCommentErrorHandler(commentPostListener, text, replyTarget))
    }

}
