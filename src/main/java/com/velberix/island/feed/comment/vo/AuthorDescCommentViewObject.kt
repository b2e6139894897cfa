/*
 * Binds one Comment into an author-description row with an avatar, nickname, text and a follow
 * button. The follow state is kept in this view object's isFollowed field, not in the Comment, so
 * it stays across rebinds for as long as this object lives. A follow click updates the button,
 * sets the flag and then raises the follow-click action id.
 */
package com.velberix.island.feed.comment.vo

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.galbelix.commonres.view.CircleImageView
import com.galbelix.commonres.widget.FocusButton
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class AuthorDescCommentViewObject(context: Context, data: Comment, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) :
        ViewObject<AuthorDescCommentViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView
        val userName: TextView
        val text: TextView
        val followButton: FocusButton

        init {
            avatar = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_user_avatar)
            userName = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_user_name)
            text = itemView.findViewById(com.velberix.island.feed.R.id.item_comment_text)
            followButton = itemView.findViewById(com.velberix.island.feed.R.id.btn_follow)
        }
    }

    /**
     * Starts false for each new view object. Binding reads it to hide the button, so once a click
     * sets it, every later bind shows the button as GONE.
     */
    var isFollowed = false

    override fun getLayoutId(): Int {
        return R.layout.item_author_desc_comment_list
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val commentData = this.data as Comment

        // TextUtils.isEmpty is true for both null and "", so either case shows the default
        // drawable and never starts a loader request.
        if (TextUtils.isEmpty(commentData.headIcon)) {
            holder.avatar.setImageResource(R.drawable.ic_user_default)
        } else {
            // Requests the avatar at 27dp converted to pixels on both sides, and shows the default
            // drawable until the image arrives.
            ImageLoader.newRequest(context)
                    .load(commentData.headIcon)
                    .resize(ScreenUtils.dp2px(27f), ScreenUtils.dp2px(27f))
                    .placeholder(R.drawable.ic_user_default)
                    .into(holder.avatar)
        }

        holder.userName.text = commentData.nickName
        holder.text.text = commentData.text

        // The button state is set before its visibility, and the button is visible only while not
        // followed.
        holder.followButton.setFollowed(isFollowed)
        holder.followButton.visibility = if (isFollowed) View.GONE else View.VISIBLE
        // The button changes at once, fades out, and then the flag is set so the next bind keeps
        // it hidden. The action is raised last, after the local state is already consistent.
        holder.followButton.setOnClickListener {
            holder.followButton.setFollowed(true)
            holder.followButton.fadeOut()
            isFollowed = true
            raiseAction(R.id.vo_action_comment_follow_click)
        }
    }

}
