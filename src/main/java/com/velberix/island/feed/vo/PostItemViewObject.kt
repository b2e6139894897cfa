/*
 * Binds one Video to a post card in a recycler list: getLayoutId supplies the layout, the
 * ViewHolder looks up its child views once, and onBindViewHolder fills them and attaches click
 * handlers. Handlers report user actions by raising action ids through the ViewObject base rather
 * than acting themselves. Equality and hash code follow the bound data.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

open class PostItemViewObject<T: PostItemViewObject.ViewHolder>(context: Context, data: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<T>(context, data, actionDelegateFactory, viewObjectFactory) {

    override fun getLayoutId(): Int {
        return R.layout.item_post_list
    }


    override fun onBindViewHolder(viewHolder: T) {
        // data is cast back to Video; any other type would throw ClassCastException here.
        val video = data as Video

        ImageLoader.newRequest(context)
            .setUrl(video.posterUrl)
            .roundCorner()
            .setRoundCornerRadius(ScreenUtils.dp(10F))
            .cornerType(CornerType.ALL)
            .enableCrossFade()
            .into(viewHolder.poster)

        viewHolder.duration.text = TimeUtils.formatClock(video.durationSeconds)
        viewHolder.desc.text = video.title

        ImageLoader.newRequest(context)
            .setUrl(video.authorInfo?.headIcon)
            .circleCrop()
            .enableCrossFade()
            .into(viewHolder.avatar)

        // Example: nickname "Ann", viewCount 1200, reviewCount 0 gives "Ann · " plus the formatted
        // 1200 and the views label; zero counts add nothing, and a missing author leaves an empty
        // start.
        var name = video.authorInfo?.nickname.orEmpty()
        if (video.viewCount > 0) {
            name += " · ${CountFormatter.formatCount(video.viewCount)}次观看"
        }
        if (video.reviewCount > 0) {
            name += " · ${CountFormatter.formatCount(video.reviewCount)}评论"
        }
        viewHolder.name.text = name

        val island = viewHolder.island
        // Reset first because holders are recycled; without it a card with no islandInfo could
        // keep a previous card's island label.
        island.visibility = View.GONE
        video.islandInfo?.let {
            island.text = it.islandName
            val drawable = GradientDrawable()
            // bgColor must be a color string that Color.parseColor accepts, or binding throws.
            drawable.setColor(Color.parseColor(it.bgColor))
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = DensityUtils.dp(20f)
            island.background = drawable
            // The label stays hidden for the item whose index is 2 even when island data exists.
            island.visibility = if(video.index == 2) View.GONE else View.VISIBLE
        }

        viewHolder.itemView.setOnClickListener {
            // The count is bumped only on the data object; the name text shows the new count only
            // after the next bind.
            if (!video.isSelected) {
                video.viewCount++
            }
            raiseAction(R.id.vo_action_post_item_click)
        }

        viewHolder.itemView.setOnLongClickListener {
            if (AppPrefs.isDebugMode() && SwitchSettings.showVideoDetailSwitch) {
                raiseAction(R.id.vo_action_show_video_detail)
            }
            // Returning true consumes the long press in every case, including when the debug
            // switch is off.
            true
        }

        viewHolder.avatar.setOnClickListener {
            raiseAction(R.id.vo_action_post_avatar_click)
        }

        viewHolder.name.setOnClickListener {
            raiseAction(R.id.vo_action_post_item_click)
        }

        viewHolder.island.setOnClickListener {
            raiseAction(R.id.vo_action_open_island_detail)
        }
    }

    override fun equals(obj: Any?): Boolean {
        // Compares only the data, so a re-created view object for an equal video matches the old
        // one; hashCode below stays consistent with this.
        if (obj is PostItemViewObject<*>) {
            return data == obj.data
        }
        return super.equals(obj)
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: AppCompatImageView = itemView.findViewById(R.id.iv_poster)
        val duration: TextView = itemView.findViewById(R.id.tv_duration)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
        val avatar: AppCompatImageView = itemView.findViewById(R.id.iv_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        private val like: TextView = itemView.findViewById(R.id.tv_like)
        private val comment: TextView = itemView.findViewById(R.id.tv_comment)
        val island: TextView = itemView.findViewById(R.id.tv_island)
    }
}
