package com.velberix.island.feed.vo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.commonbase.imageloader.loader.ImageLoader

/**
 * The followed islands in a row, at most one page; on a full page with more available the last
 * slot is a "see more" footer (view type Int.MAX_VALUE), reported to the listener with a null
 * island. The island twin of FriendGroupAdapter.
 */
class IslandGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null
    private val islandList = ArrayList<IslandInfo>()
    private var hasMore = false

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun updateList(list: List<IslandInfo>, hasMore: Boolean) {
        islandList.clear()
        islandList.addAll(list)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Int.MAX_VALUE) {
            return FriendGroupAdapter.FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_see_more, null))
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend_follow, null))
    }

    override fun getItemCount(): Int = islandList.size

    override fun getItemViewType(position: Int): Int {
        return if (islandList.size == 20 && position == 19 && hasMore) Int.MAX_VALUE else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val island = islandList[position]
            holder.nameView.text = island.islandName
            holder.messageNumView.visibility = if (island.updateCount > 0) View.VISIBLE else View.GONE
            ImageLoader.newRequest(holder.itemView.context)
                .setUrl(island.iconUrl)
                .placeholder(R.drawable.ic_user_avatar)
                .into(holder.iconView)
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position, island)
                island.updateCount = 0
                holder.messageNumView.visibility = View.GONE
            }
        } else {
            holder.itemView.setOnClickListener { listener?.onItemClick(position, null) }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val messageNumView: TextView = itemView.findViewById(R.id.tv_message_num)
    }

    /**
     * island is null only for the "see more" footer.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, island: IslandInfo?)
    }
}
