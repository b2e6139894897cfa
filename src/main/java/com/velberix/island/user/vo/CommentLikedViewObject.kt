package com.velberix.island.user.vo

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.R
import com.velberix.island.user.message.MessageLikedRecord
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

/**
 * One like notice in the messages screen: who liked, when, whether a video or a comment of the
 * user, and the liked text under the video's cover. It uses the reply row's layout without the
 * reply button. Tapping the avatar or name opens the user; the row opens the video.
 */
class CommentLikedViewObject(context: Context, data: MessageLikedRecord, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : ViewObject<CommentReplyViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId(): Int {
        return R.layout.item_comment_reply
    }

    override fun onBindViewHolder(holder: CommentReplyViewObject.ViewHolder) {
        val record = data as MessageLikedRecord
        ImageLoader.newRequest(context).setUrl(record.userInfo?.headIcon).into(holder.avatarView)
        ImageLoader.newRequest(context).setUrl(record.video?.posterUrl).into(holder.coverImage)
        holder.senderName.text = record.userInfo?.nickname
        holder.replyTime.text = TimeFormatter.formatRelativeTime(record.time, System.currentTimeMillis())
        // "SupportComment" likes a comment of the user; anything else likes the video.
        holder.replyDetail.text = context.getString(
                if (record.type == "SupportComment") R.string.message_like_comment else R.string.message_like_video)
        holder.commentGroup.visibility = View.VISIBLE
        holder.receiverNickName.text = "@" + AccountServiceLocator.getInstance()?.getUser()?.nickname
        holder.receiverContent.text = if (record.video?.status?.contains("-") == true) context.getString(R.string.video_deleted_tip)
        else record.desc.ifEmpty { record.video?.title }
        holder.replyText.visibility = View.GONE

        holder.itemView.setOnClickListener { raiseAction(R.id.vo_action_comment_open_video) }
        holder.avatarView.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user) }
        holder.senderName.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user) }
    }
}
