/*
 * Binds one comment-reply message to a recycled list row. onBindViewHolder fills the sender
 * avatar, video cover, reply text and sender name from the MessageRecord, then picks a helper by
 * the record's type string. The two helpers run only from that branch: each fills the quoted
 * target block and makes its group visible. Taps do no navigation here; each clickable view raises
 * an action id through raiseAction. Every method first offers the call to PatchProxy and returns
 * early if a patch handles it, and each exit path pairs AppMethodBeat.i with o.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.message.MessageRecord
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.velberix.island.user.R
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.text.contains

/**
 * The data given here is read back as a MessageRecord on each bind, and getLayoutId ties this
 * object to item_comment_reply, whose view ids the nested ViewHolder looks up.
 */
class CommentReplyViewObject(context: Context, data: MessageRecord, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : ViewObject<CommentReplyViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        // The entry and exit trace markers have nothing between them, so only the constructor call
        // itself is recorded.
        AppMethodBeat.i(16749)
        AppMethodBeat.o(16749)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_comment_reply
    }

    /**
     * Runs on every bind of a recycled row, so each view property it sets overwrites what the
     * previous record left there.
     */
    override fun onBindViewHolder(holder: ViewHolder) {
        AppMethodBeat.i(16745)

        // The argument array, parameter types and Void return describe this method's signature so
        // a redirect can match it; when one handles the call the body is skipped, and the o call
        // before return keeps the trace pair balanced.
        if (PatchProxy.proxy(arrayOf<Any>(holder), this, changeQuickRedirect, false, 4187, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16745)
            return
        }

        //赋值
        val messageRecord = data as MessageRecord
        // The ?. chain passes null as the URL when userInfo is missing instead of throwing.
        ImageLoader.newRequest(context).setUrl(messageRecord.userInfo?.headIcon).
                placeholder(R.drawable.ic_user_default).into(holder.avatarView)
        // Here the placeholder is a color resource, not a drawable.
        ImageLoader.newRequest(context).setUrl(messageRecord.announceInfo?.posterUrl).
                placeholder(R.color.white_30).into(holder.coverImage)
        // When detail.online is false the reply itself is gone, so the fixed deleted-comment
        // string replaces its content.
        holder.replyDetail.text = if (messageRecord.detail.online) {
            messageRecord.detail.content
        } else {
            context.getString(R.string.comment_reply_deleted)
        }
        holder.senderName.text = messageRecord.userInfo?.nickname
        //显示/隐藏回复信息
        when (messageRecord.type) {
            "ReplyComment" -> {
                // Only these two type strings fill the quoted block; for any other type this bind
                // leaves replyTime, the receiver fields and commentGroup as they were.
                setCommentReplyInfo(holder, messageRecord)
            }
            "CommentAnnounce" -> {
                setCommentVideoReplyInfo(holder, messageRecord)
            }
        }

        // The reply button shows only when the video status has no "-" and the comment, the
        // replied-to comment and its thread are all online; any one failing hides it.
        if (messageRecord.announceInfo?.status?.contains("-") == true || !(messageRecord.detail.online
                        && messageRecord.detail.parentOnline && messageRecord.detail.rootOnline)) {
            // GONE also frees the button's space in the layout, not just its pixels.
            holder.replyText.visibility = View.GONE
        } else {
            holder.replyText.visibility = View.VISIBLE
        }

        //设置点击事件
        //回复
        holder.replyText.setOnClickListener { raiseAction(R.id.vo_action_comment_reply) }
        //视频
        holder.itemView.setOnClickListener { raiseAction(R.id.vo_action_comment_open_video) }
        //用户头像
        holder.avatarView.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user) }
        //用户昵称
        holder.senderName.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user) }

        AppMethodBeat.o(16745)
    }

    /**
     * 视频评论回复信息
     */
    private fun setCommentVideoReplyInfo(holder: ViewHolder, messageRecord: MessageRecord) {
        // Fills the quoted block for a comment on a video: the time uses the publish-reply suffix
        // string and the quoted text is the video's title.
        AppMethodBeat.i(16747)

        if (PatchProxy.proxy(arrayOf<Any>(holder, messageRecord), this, changeQuickRedirect, false, 4188, arrayOf<Class<*>>(ViewHolder::class.java, MessageRecord::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16747)
            return
        }

        // The relative time is computed against the clock at bind time, so it is not refreshed
        // until the row binds again.
        holder.replyTime.text = context.getString(R.string.comment_publish_reply_suffix,
                TimeFormatter.formatRelativeTime(messageRecord.time, System.currentTimeMillis()))
        holder.commentGroup.visibility = View.VISIBLE
        // The receiver is the signed-in account from AccountServiceLocator, not a field of the
        // record, so the @name always shows the current user's nickname.
        holder.receiverNickName.text = "@" + AccountServiceLocator.getInstance()?.getUser()?.nickname
        // This uses the same "-" status test that hides the reply button, so a status containing
        // "-" shows the video-deleted tip instead of the title.
        holder.receiverContent.text = if (messageRecord.announceInfo?.status?.contains("-") == true) context.getString(R.string.video_deleted_tip)
        else messageRecord.announceInfo?.title

        AppMethodBeat.o(16747)
    }

    /**
     * 评论回复信息
     */
    private fun setCommentReplyInfo(holder: ViewHolder, messageRecord: MessageRecord) {
        // Differs from the video case only in the suffix string and in quoting the parent comment
        // instead of a title.
        AppMethodBeat.i(16748)

        if (PatchProxy.proxy(arrayOf<Any>(holder, messageRecord), this, changeQuickRedirect, false, 4189, arrayOf<Class<*>>(ViewHolder::class.java, MessageRecord::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(16748)
            return
        }

        holder.replyTime.text = context.getString(R.string.comment_reply_suffix,
                TimeFormatter.formatRelativeTime(messageRecord.time, System.currentTimeMillis()))
        holder.commentGroup.visibility = View.VISIBLE
        holder.receiverNickName.text = "@" + AccountServiceLocator.getInstance()?.getUser()?.nickname
        // When parentOnline is false, the quoted parent shows the same deleted string used for a
        // deleted reply.
        holder.receiverContent.text = if (!messageRecord.detail.parentOnline) {
            context.getString(R.string.comment_reply_deleted)
        } else {
            messageRecord.detail.parentContent
        }

        AppMethodBeat.o(16748)
    }

    /**
     * All views are looked up once, when the holder is created; because findViewById results go
     * into non-null properties, a layout lacking any of these ids throws here at construction.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            AppMethodBeat.i(16750)
            AppMethodBeat.o(16750)
        }

        //回复者头像
        val avatarView: CircleImageView = itemView.findViewById(R.id.iv_comment_reply_sender)
        //回复者昵称
        val senderName: AppCompatTextView = itemView.findViewById(R.id.tv_comment_reply_sender)
        //回复时间
        val replyTime: AppCompatTextView = itemView.findViewById(R.id.tv_comment_reply_time)
        //回复按钮
        val replyText: ShapeTextView = itemView.findViewById(R.id.tv_comment_reply)
        //回复内容
        val replyDetail: AppCompatTextView = itemView.findViewById(R.id.tv_message_comment_reply_detail)
        //视频封面
        val coverImage: AppCompatImageView = itemView.findViewById(R.id.iv_page_cover)
        //回复的昵称
        val receiverNickName: AppCompatTextView = itemView.findViewById(R.id.tv_comment_receiver_nick_name)
        //回复的内容
        val receiverContent: AppCompatTextView = itemView.findViewById(R.id.tv_comment_receiver_content)
        //回复信息的Group
        val commentGroup: Group = itemView.findViewById(R.id.group_comment)
    }

}
