/*
 * Binds a comment row that shows one quoted reply, reusing the parent's multiple-reply binding and
 * then overriding the reply area. onBindViewHolder and updateChangableView run the parent step
 * first and then updateOneReplyStyle, so the single-reply visibility always takes precedence.
 * bindUnChangableView adds debounced click listeners on the reply name and text. Each method first
 * offers the call to PatchProxy with changeQuickRedirect and returns early when a patch handles
 * it.
 */
package com.velberix.island.feed.comment.vo

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

/**
 * @describe 带一条回复的评论item
 */
class CommentWithOneReplyViewObject(
        context: Context,
        data: Comment,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory) : CommentWithMultipleReplyViewObject(context, data, actionDelegateFactory, viewObjectFactory) {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * The parent's ViewHolder type is reused with this layout, which supplies the reply views read
     * below; replyStartDivider is accessed null-safely.
     */
    override fun getLayoutId(): Int = R.layout.item_comment_with_one_reply

    override fun onBindViewHolder(holder: CommentWithMultipleReplyViewObject.ViewHolder) {
        if (PatchProxy.proxy(arrayOf<Any>(holder), this, changeQuickRedirect, false, 651, arrayOf<Class<*>>(CommentWithMultipleReplyViewObject.ViewHolder::class.java), Void.TYPE).isSupported) return
        super.onBindViewHolder(holder)
        // This runs after super so that its visibility choices replace the ones the parent binding
        // made.
        updateOneReplyStyle()
    }

    override fun updateChangableView() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 653, arrayOf<Class<*>>(), Void.TYPE).isSupported) return
        super.updateChangableView()
        updateOneReplyStyle()
    }

    override fun bindUnChangableView() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 652, arrayOf<Class<*>>(), Void.TYPE).isSupported) return
        super.bindUnChangableView()
        val holder = viewHolder
        holder.firstReplyUser.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 655, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                // targetIndex is reset to -1 before the action is raised, so the handler of
                // vo_action_item_comment_click sees -1 rather than a value left by an earlier
                // click.
                comment.targetIndex = -1
                raiseAction(R.id.vo_action_item_comment_click)
            }
        }))
        holder.firstReplyContent.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 656, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) return
                comment.targetIndex = -1
                raiseAction(R.id.vo_action_item_comment_click)
            }
        }))
    }

    private fun updateOneReplyStyle() {
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 654, arrayOf<Class<*>>(), Void.TYPE).isSupported) return
        val holder = viewHolder
        // 判空，无效内容不展示
        val firstReplyContent = comment.source
        // This block only shows views and never hides them; replyLayout's final state is decided
        // by the check further down.
        if (!firstReplyContent.isNullOrEmpty()) {
            holder.replyLayout.visibility = View.VISIBLE
            val view = holder.firstReplyContent
            view.setText(firstReplyContent)
            view.visibility = View.VISIBLE
        }

        val firstReplyUser = comment.sourceNickName
        val view = holder.firstReplyUser
        view.setText("$firstReplyUser:")
        view.visibility = View.VISIBLE
        // The reply count is always hidden in this row.
        holder.replyCountText.visibility = View.GONE
        // This check makes the final decision on the reply area: it is shown only when scene is
        // not 1 and both source and nickname are non-empty. For example, scene 1 with text present
        // hides the area even though the block above made it visible.
        if (comment.scene != 1 && !TextUtils.isEmpty(comment.source) && !TextUtils.isEmpty(comment.sourceNickName)) {
            holder.replyLayout.visibility = View.VISIBLE
            holder.replyStartDivider?.visibility = View.VISIBLE
        } else {
            holder.replyLayout.visibility = View.GONE
            holder.replyStartDivider?.visibility = View.GONE
        }
    }
}
