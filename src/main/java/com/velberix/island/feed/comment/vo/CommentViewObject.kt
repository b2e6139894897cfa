/*
 * Binds a Comment into a list row with an avatar, nickname, like count, and one text view that
 * joins the comment text with a relative timestamp. A comment with a sourceId is shown through a
 * reply-to-reply template that also colours the source nickname. Avatar and name clicks raise the
 * profile action, a touch-up on the row raises the comment-click action, and the like count raises
 * the like action. Subclasses change the layout and avatar size through getLayoutId, avatarWidth
 * and avatarHeight.
 */
package com.velberix.island.feed.comment.vo

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

open class CommentViewObject(context: Context, data: Comment, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory)
    : ViewObject<CommentViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView
        val userName: TextView
        val likeCount: TextView
        val text: TextView

        init {
            avatar = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_user_avatar)
            userName = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_user_name)
            likeCount = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_like_count)
            text = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_text)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_comment_list
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val commentData = this.data as Comment

        // The avatar size comes from the open properties and goes to resize as a raw number, with
        // no dp conversion here. headIcon is passed on without an empty check.
        ImageLoader.newRequest(context).load(commentData.headIcon).resize(avatarWidth, avatarHeight).into(holder.avatar)
        holder.userName.text = commentData.nickName
        // A count of zero or less shows empty text rather than a number.
        if (commentData.supportNum > 0L) {
            holder.likeCount.text = CountFormatter.formatCount(commentData.supportNum)
        } else {
            holder.likeCount.text = ""
        }

        holder.avatar.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user_profile) }
        holder.userName.setOnClickListener { raiseAction(R.id.vo_action_comment_open_user_profile) }

        // The time is formatted against the clock at bind time, so it only changes when the row is
        // bound again.
        val timeString = TimeFormatter.formatRelativeTime(commentData.time, System.currentTimeMillis())
        val textString = commentData.text + " " + timeString

        val spannableString = if (commentData.sourceId.isNullOrEmpty()) {
            val spannableStringTmp = SpannableString(textString)
            // The time string is always appended last, so lastIndexOf matches it even when the
            // comment text contains the same characters earlier. For example, with text "Nice" and
            // a time string of length 2, the spans cover indices 5 to 7.
            val index = spannableStringTmp.lastIndexOf(timeString)
            if (index >= 0) {
                spannableStringTmp.setSpan(ForegroundColorSpan(Color.parseColor("#b3c1c1c1")), index, index + timeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringTmp.setSpan(RelativeSizeSpan(0.7f), index, index + timeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            spannableStringTmp
        } else {
            val itemView = holder.itemView
            // Where the template puts its arguments is not fixed here, so both the nickname and
            // the time are searched for afterwards instead of being computed.
            val string = itemView.context.getString(com.velberix.island.feed.R.string.comment_reply_to_reply, commentData.sourceNickName, textString)

            val spannableStringTmp = SpannableString(string)
            // This finds the first occurrence. If the nickname is null, the search is for "",
            // which gives index 0 and a zero-length span that colours nothing.
            val sourceNickNameStartIndex = spannableStringTmp.indexOf(commentData.sourceNickName ?: "")
            if (sourceNickNameStartIndex >= 0) {
                spannableStringTmp.setSpan(ForegroundColorSpan(Color.parseColor("#72000000")), sourceNickNameStartIndex, sourceNickNameStartIndex + (commentData.sourceNickName?.length ?: 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val index = spannableStringTmp.lastIndexOf(timeString)
            if (index >= 0) {
                spannableStringTmp.setSpan(ForegroundColorSpan(Color.parseColor("#b3c1c1c1")), index, index + timeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringTmp.setSpan(RelativeSizeSpan(0.7f), index, index + timeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spannableStringTmp
        }

        holder.text.text = spannableString
        holder.likeCount.isSelected = commentData.isSupport
        // Returning false leaves the event unconsumed, so normal touch handling goes on. The
        // action fires on every ACTION_UP that reaches the view, not only on taps, and never for
        // author-description comments.
        holder.itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && !commentData.isAuthorDesc) {
                raiseAction(R.id.vo_action_item_comment_click)
            }
            false
        }

        holder.likeCount.setOnQuickClickListener {
            raiseAction(R.id.vo_action_item_comment_like_click)
        }

    }

    /**
     * These are the defaults for regular comments. Subclasses override them to change the size
     * passed to resize.
     */
    open val avatarWidth: Int
        get() = 27

    open val avatarHeight: Int
        get() = 27

}
