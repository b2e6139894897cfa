/*
 * Turns a list of UserInfo into friend rows, with an optional "see more" footer. updateList
 * replaces the whole list and the hasMore flag and then rebinds. getItemViewType decides per
 * position whether onCreateViewHolder builds a friend row or the footer. A friend row shows a
 * badge while refreshCnt is positive; a click reports the position and user to itemClickListener
 * and clears the badge. A click on the footer reports its position with a null user. Every method
 * brackets its work with AppMethodBeat markers and checks PatchProxy before running its own body.
 */
package com.velberix.island.feed.vo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

class FriendGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional. When it is null, clicks on a friend row still clear the badge but nothing is
     * reported.
     */
    var itemClickListener: OnItemClickListener? = null
    /**
     * Owned by the adapter: updateList clears and refills it, so the caller's list object is not
     * kept.
     */
    private val friendInfoList: ArrayList<UserInfo>
    /**
     * Read only by getItemViewType, which needs this flag together with exactly 20 users to show
     * the footer.
     */
    private var hasMore = false

    init {
        AppMethodBeat.i(13996)
        friendInfoList = ArrayList()
        AppMethodBeat.o(13996)
    }

    fun updateList(list: List<UserInfo>, hasMore: Boolean) {
        AppMethodBeat.i(13991)
        if (PatchProxy.proxy(arrayOf<Any>(list, java.lang.Byte.valueOf((if (hasMore) 1 else 0).toByte())), this, changeQuickRedirect, false, 1886, arrayOf<Class<*>>(MutableList::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(13991)
            return
        }
        friendInfoList.clear()
        friendInfoList.addAll(list)
        this.hasMore = hasMore
        // notifyDataSetChanged rebinds every row, since the new list may differ at any position.
        notifyDataSetChanged()
        AppMethodBeat.o(13991)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        AppMethodBeat.i(13992)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(parent, java.lang.Integer.valueOf(viewType)), this, changeQuickRedirect, false, 1887, arrayOf<Class<*>>(ViewGroup::class.java, java.lang.Integer.TYPE), RecyclerView.ViewHolder::class.java)
        if (result.isSupported) {
            val patched = result.result as RecyclerView.ViewHolder
            AppMethodBeat.o(13992)
            return patched
        }
        // Int.MAX_VALUE marks the "see more" footer
        if (Int.MAX_VALUE == viewType) {
            // Both layouts are inflated with a null root, so the XML root's layout attributes are
            // not applied against parent.
            val footer = FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_see_more, null))
            AppMethodBeat.o(13992)
            return footer
        }
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend_follow, null))
        AppMethodBeat.o(13992)
        return holder
    }

    /**
     * When the footer shows, it takes one of these slots rather than adding one, so the count
     * always equals the list size.
     */
    override fun getItemCount(): Int {
        AppMethodBeat.i(13993)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 1888, arrayOf<Class<*>>(), java.lang.Integer.TYPE)
        if (result.isSupported) {
            val intValue = result.result as Int
            AppMethodBeat.o(13993)
            return intValue
        }
        val size = friendInfoList.size
        AppMethodBeat.o(13993)
        return size
    }

    override fun getItemViewType(position: Int): Int {
        AppMethodBeat.i(13994)
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(java.lang.Integer.valueOf(position)), this, changeQuickRedirect, false, 1889, arrayOf<Class<*>>(java.lang.Integer.TYPE), java.lang.Integer.TYPE)
        if (result.isSupported) {
            val intValue = result.result as Int
            AppMethodBeat.o(13994)
            return intValue
        }
        // A full page with more data available shows the footer in the last slot
        val itemViewType = if ( friendInfoList.size == 20 && position == 19 && hasMore) Int.MAX_VALUE else super.getItemViewType(position)
        AppMethodBeat.o(13994)
        return itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        AppMethodBeat.i(13995)
        if (PatchProxy.proxy(arrayOf<Any>(holder, java.lang.Integer.valueOf(position)), this, changeQuickRedirect, false, 1890, arrayOf<Class<*>>(RecyclerView.ViewHolder::class.java, java.lang.Integer.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(13995)
            return
        }
        // Footer holders take the else branch. A friend row indexes the list directly by position.
        if (holder is ViewHolder) {
            val userInfo = friendInfoList[position]
            holder.nameView.text = userInfo.nickname
            // A positive refreshCnt shows the badge view. Zero or below hides it with GONE, so it
            // takes no space.
            if (userInfo.refreshCnt > 0) {
                holder.messageNumView.visibility = View.VISIBLE
            } else {
                holder.messageNumView.visibility = View.GONE
            }
            ImageLoader.newRequest(holder.itemView.context)
                    .setUrl(userInfo.headIcon)
                    .placeholder(R.drawable.ic_user_avatar)
                    .circleCrop()
                    .into(holder.iconView)
            // position and userInfo are captured at bind time, and each rebind replaces this
            // listener.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppMethodBeat.i(14000)
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, clickRedirect, false, 1891, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        AopAutoTrackHelper.trackViewOnClick(view)
                        AppMethodBeat.o(14000)
                        return
                    }
                    // The listener is told first; the count and badge are cleared after it
                    // returns.
                    itemClickListener?.onItemClick(position, userInfo)
                    // The count is cleared too, so a later rebind keeps the badge hidden.
                    userInfo.refreshCnt = 0
                    holder.messageNumView.visibility = View.GONE
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14000)
                }
            })
        } else {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppMethodBeat.i(14001)
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, itemClickRedirect, false, 1892, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        AopAutoTrackHelper.trackViewOnClick(view)
                        AppMethodBeat.o(14001)
                        return
                    }
                    // The footer reports its position with a null user, and that null is what
                    // tells it apart from a friend row.
                    itemClickListener?.onItemClick(position, null)
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(14001)
                }
            })
        }
        AppMethodBeat.o(13995)
    }


    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            AppMethodBeat.i(13998)
            AppMethodBeat.o(13998)
        }
    }

    /**
     * Uses the same init bracketing as the other holder: the two blocks enclose the three view
     * lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            AppMethodBeat.i(13999)
        }

        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val messageNumView: TextView = itemView.findViewById(R.id.tv_message_num)

        init {
            AppMethodBeat.o(13999)
        }
    }

    interface OnItemClickListener {
        /**
         * userInfo is null only for a click on the footer.
         */
        fun onItemClick(position: Int, userInfo: UserInfo?)
    }

    /**
     * These redirect fields are static, null by default and shared by every adapter. clickRedirect
     * is checked on friend-row clicks and itemClickRedirect on footer clicks.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        @JvmField
        var clickRedirect: ChangeQuickRedirect? = null
        @JvmField
        var itemClickRedirect: ChangeQuickRedirect? = null

        init {
            AppMethodBeat.i(13997)
            AppMethodBeat.o(13997)
        }
    }
}
