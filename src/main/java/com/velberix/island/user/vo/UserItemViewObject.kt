/*
 * Shared binding for user rows whose subclasses only choose the layout. onBindViewHolder fills the
 * ViewHolder from UserInfo: a circular avatar, the nickname, an optional description, both follow
 * flags on the button, and a red badge driven by refreshCnt. The follow button is hidden on the
 * signed-in user's own row through isSelf, which asks the account service. Clicks raise action ids
 * through the base ViewObject, and the row click also clears refreshCnt on the data.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.FocusButton
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

abstract class UserItemViewObject(
        context: Context,
        data: UserInfo,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory)
    : ViewObject<UserItemViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onBindViewHolder(viewHolder: UserItemViewObject.ViewHolder) {
        // Robust hot-fix hook: a loaded patch may take over this method
        if (PatchProxy.proxy(arrayOf<Any>(viewHolder), this, changeQuickRedirect, false, 4227, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE).isSupported) {
            return
        }

        val info = this.data as UserInfo
        val request = ImageLoader.newRequest(this.context)
        info.let { request.load(it.headIcon) }
                .circle()
                .placeholder(R.drawable.ic_user_default)
                .into(viewHolder.ivAvatar)

        viewHolder.tvName.text = info.nickname
        // Null or empty text hides the description; the else branch sets VISIBLE again because a
        // recycled holder may have been hidden for an earlier item.
        if ( info.userText.isNullOrEmpty()) {
            viewHolder.tvDesc.visibility = View.GONE
        } else {
            viewHolder.tvDesc.visibility = View.VISIBLE
            viewHolder.tvDesc.text = info.userText
        }

        viewHolder.btnFollow.setFans(info.isFollows)
        viewHolder.btnFollow.setFollowed(info.isFollowedBy)
        // the follow button is hidden on the current user's own entry
        viewHolder.btnFollow.setVisibility(if (isSelf(info.userId ?: "")) View.INVISIBLE else View.VISIBLE)

        viewHolder.btnFollow.setOnQuickClickListener { this@UserItemViewObject.raiseAction(R.id.vo_action_user_item_follow) }

        // Listeners are set on every bind and capture this bind's info. The row click hides the
        // badge and zeroes refreshCnt on the data before raising the action, so a later rebind
        // keeps the badge hidden.
        viewHolder.itemView.setOnQuickClickListener{
            viewHolder.tvRed?.visibility = View.GONE
            info.refreshCnt = 0
            this@UserItemViewObject.raiseAction(R.id.vo_action_user_item_click)
        }

        // Safe calls make these badge steps no-ops when the inflated layout has no tv_message_num
        // view.
        if (info.refreshCnt > 0) {
            viewHolder.tvRed?.visibility = View.VISIBLE

        } else {
            viewHolder.tvRed?.visibility = View.GONE
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {

        var ivAvatar: AppCompatImageView
        var tvName: TextView
        var tvDesc: TextView
        var btnFollow: FocusButton
        var tvRed: ShapeTextView? = null

        constructor(itemView: View) : super(itemView) {
            this.ivAvatar = itemView.findViewById(R.id.iv_avatar)
            this.tvName = itemView.findViewById(R.id.tv_name)
            this.tvDesc = itemView.findViewById(R.id.tv_desc)
            this.btnFollow = itemView.findViewById(R.id.btn_follow)
            this.tvRed = itemView.findViewById(R.id.tv_message_num)
        }
    }

    /**
     * A patch, when present, supplies the answer. Otherwise the id is compared with the current
     * account's user id, and a null service or null user gives false, which leaves the follow
     * button visible.
     */
    private fun isSelf(userId: String): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(userId), this, changeQuickRedirect, false, 4228, arrayOf<Class<*>>(String::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        } else {
            val accountService = AccountServiceLocator.getAccountService()
            if (accountService != null) {
                val user = accountService.getUser()
                if (user != null) {
                    return user.userId == userId
                }
            }

            return false
        }
    }
}
