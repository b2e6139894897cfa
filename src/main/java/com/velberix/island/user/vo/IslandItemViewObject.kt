/*
 * Binds one IslandInfo into a follow-list row: a rounded avatar, a capped update badge, the name,
 * a formatted follow count and the follow button state. onBindViewHolder first offers the call to
 * the hot-fix proxy, then fills the ViewHolder's views and installs click listeners that raise
 * action ids through the base ViewObject. The ViewHolder looks its views up once, so the layout
 * from getLayoutId must contain every id it asks for.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.user.R
import com.velberix.island.user.export.model.IslandInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonres.widget.FocusButton
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class IslandItemViewObject(
        context: Context,
        data: IslandInfo,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory)
    : ViewObject<IslandItemViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user_follow_list
    }

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        // Robust hot-fix hook: a loaded patch may take over this method
        if (PatchProxy.proxy(arrayOf<Any>(viewHolder), this, changeQuickRedirect, false, 4219, arrayOf<Class<*>>(ViewHolder::class.java), Void.TYPE).isSupported) {
            return
        }
        val info = this.data as IslandInfo
        val request = ImageLoader.newRequest(this.context)
        // The 7 dp corner radius is converted to pixels for the screen's density before the
        // request loads iconUrl into the avatar.
        info.let { request.load(it.iconUrl) }
                .roundCorner()
                .cornerRadius(ScreenUtils.dpToPx(7f))
                .placeholder(R.drawable.ic_user_default)
                .into(viewHolder.ivAvatar)

        // A zero or negative count hides the badge, and counts above 99 are capped, so 150 shows
        // "99+" while 5 shows "5".
        if (info.updateCount > 0) {
            viewHolder.tvMessageNum.visibility = View.VISIBLE
            viewHolder.tvMessageNum.text = if (info.updateCount > 99) "99+" else info.updateCount.toString()
        } else {
            viewHolder.tvMessageNum.visibility = View.GONE
        }

        viewHolder.tvName.text = info.islandName
        viewHolder.btnFollow.setFollowed(info.followed)
        // formatCount shortens the raw follower count before a fixed label is appended.
        viewHolder.tvDesc.text = CountFormatter.formatCount(info.followCount) + " 关注"
        // Listeners are replaced on every bind, so a recycled holder never fires for the item it
        // showed before; each one captures this bind's info and viewHolder.
        viewHolder.btnFollow.setOnClickListener(object : View.OnClickListener {

            private val followClickRedirect: ChangeQuickRedirect? = null

            override fun onClick(view: View) {
                // Whether or not a patch takes over the click, the view is still passed to the
                // tracking helper before returning.
                if (PatchProxy.proxy(arrayOf<Any>(view), this, followClickRedirect, false, 4225, arrayOf(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                this@IslandItemViewObject.raiseAction(R.id.vo_action_island_item_follow)
                AopAutoTrackHelper.trackViewOnClick(view)
            }
        })
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            private val itemClickRedirect: ChangeQuickRedirect? = null

            override fun onClick(view: View) {
                if (PatchProxy.proxy(arrayOf<Any>(view), this, itemClickRedirect, false, 4226, arrayOf(View::class.java), Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                // Clearing updateCount on the data object, not just hiding the view, keeps the
                // badge hidden when this row is bound again later.
                if (info.updateCount > 0) {
                    info.updateCount = 0
                    viewHolder.tvMessageNum.visibility = View.GONE
                }

                this@IslandItemViewObject.raiseAction(R.id.vo_action_island_item_click)
                AopAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    class ViewHolder : RecyclerView.ViewHolder {

        var ivAvatar: AppCompatImageView
        var tvMessageNum: TextView
        var tvName: TextView
        var tvDesc: TextView
        var btnFollow: FocusButton

        constructor(itemView: View) : super(itemView) {
            this.ivAvatar = itemView.findViewById(R.id.iv_avatar)
            this.tvMessageNum = itemView.findViewById(R.id.tv_message_num2)
            this.tvName = itemView.findViewById(R.id.tv_name)
            this.tvDesc = itemView.findViewById(R.id.tv_desc)
            this.btnFollow = itemView.findViewById(R.id.btn_follow)
        }

    }
}
