/*
 * Adapter for recommended islands: setIslandInfoList fills its own copy of the items and redraws
 * everything, onBindViewHolder shows name, optional introduction and a rounded icon, and taps go
 * to the single listener set by setOnIslandClickListener.
 */
package com.velberix.island.feed.vo

import android.graphics.Outline
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class RecIslandGroupAdapter(): RecyclerView.Adapter<RecIslandGroupAdapter.ViewHolder>() {

    /**
     * Owned copy of the items; callers' lists are copied in, not kept.
     */
    private val islandInfoList = ArrayList<IslandInfo>()
    var listener: OnIslandClickListener? = null
        private set

    fun setOnIslandClickListener(l: OnIslandClickListener?){
        listener = l
    }

    fun setIslandInfoList(islandInfoList: List<IslandInfo>){
        // An empty list leaves the current items in place; a non-empty one replaces them.
        if (islandInfoList.isNotEmpty()){
            this.islandInfoList.clear()
        }
        this.islandInfoList.addAll(islandInfoList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewRoot = LayoutInflater.from(parent.context).inflate(R.layout.item_rec_island_follow, null)
        return ViewHolder(viewRoot)
    }

    override fun getItemCount(): Int {
        return islandInfoList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = islandInfoList[position]
        holder.name.text = info.islandName
        holder.introduce.apply {
            text = info.introduction
            // TextUtils.isEmpty treats null and an empty string alike, so both hide the
            // introduction.
            visibility = if(TextUtils.isEmpty(info.introduction)) View.GONE else View.VISIBLE
        }
        ImageLoader.newRequest(holder.itemView.context)
            .setUrl(info.iconUrl)
            .roundCorner()
            .setRoundCornerRadius(ScreenUtils.dp(10F))
            .placeholder(R.drawable.ic_user_default)
            .into(holder.poster)

        holder.itemView.setOnClickListener {
            // Passes position as captured at bind time, together with the item bound at that time.
            listener?.onIslandClick(position, info)
        }
        // Clipping to the outline rounds the image view itself at 10dp, in addition to the
        // rounding the loader applies to the bitmap.
        holder.poster.outlineProvider = RoundOutlineProvider()
        holder.poster.clipToOutline = true
    }


    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.iv_poster)
        val name: TextView = itemView.findViewById(R.id.tv_island_name)
        val introduce: TextView = itemView.findViewById(R.id.tv_island_introduce)
    }

    class RoundOutlineProvider: ViewOutlineProvider(){
        override fun getOutline(view: View, outline: Outline) {
            // Radius is computed on each outline request, and the rect spans the view's current
            // full size.
            val r = DensityUtils.dp(10F)
            outline.setRoundRect(0,0,view.width, view.height, r)
        }
    }

    interface OnIslandClickListener{
        fun onIslandClick(position: Int, info: IslandInfo)
    }
}
