/*
 * Shows one recommended video on the video detail screen as a RecyclerView row: a rounded poster
 * with its duration, the title, a circular avatar, a subtitle of nickname and counts, and an
 * optional coloured island tag. ViewHolder finds the six views once, and onBindViewHolder fills
 * them from the Video in data. Taps only call raiseAction with an action id, so handling is left
 * to whatever the item was built with.
 */
package com.velberix.island.feed.detail.vo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

class VideoDetailRecViewObject constructor(
        context: Context,
        videoData: Video,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
) : ViewObject<VideoDetailRecViewObject.ViewHolder>(context, videoData, actionDelegateFactory, viewObjectFactory) {
    override fun getLayoutId(): Int {
        return R.layout.item_video_detail_rec
    }

    override fun onBindViewHolder(viewHolder: ViewHolder) {
        // The cast is unchecked, so this item must be constructed with a Video; any other data
        // makes binding throw ClassCastException.
        val video = data as Video
        ImageLoader.newRequest(context)
                .setUrl(video.posterUrl)
                .roundCorner()
                .setRoundCornerRadius(ScreenUtils.dpToPx(10F))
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
        // Appends only nonzero counts. For example, nickname "nick" with 1200 views and 0 comments
        // gives "nick · " plus the formatted 1200 and "次观看". A missing author makes the text start
        // with " · ".
        var content = video.authorInfo?.nickname ?: ""
        if (video.viewCount > 0) {
            content += " · " + CountFormatter.formatCount(video.viewCount) + "次观看"
        }
        if (video.reviewCount > 0) {
            content += " · " + CountFormatter.formatCount(video.reviewCount) + "评论"
        }
        viewHolder.name.text = content
        // The tag is hidden first because holders are recycled. Without this reset, a row bound to
        // a video with no islandInfo would keep the previous row's tag.
        viewHolder.island.visibility = View.GONE
        val islandInfo = video.islandInfo
        if (islandInfo != null) {
            viewHolder.island.text = islandInfo.islandName
            val shape = GradientDrawable()
            // bgColor must be in a format Color.parseColor accepts, such as #RRGGBB, or this call
            // throws. A new rounded drawable with a 20 dp radius is built on every bind.
            shape.setColor(Color.parseColor(islandInfo.bgColor))
            shape.shape = GradientDrawable.RECTANGLE
            shape.cornerRadius = DensityUtils.dpToPx(20F).toFloat()
            viewHolder.island.background = shape
            viewHolder.island.visibility = View.VISIBLE
        }
        // Only the row click is wrapped in DebouncedClickListener; the avatar, name and island
        // listeners below are plain. The avatar and the name raise the same user action.
        viewHolder.itemView.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            raiseAction(R.id.vo_action_open_video_detail)
        }))
        viewHolder.avatar.setOnClickListener {
            raiseAction(R.id.vo_action_rec_user_click)
        }
        viewHolder.name.setOnClickListener {
            raiseAction(R.id.vo_action_rec_user_click)
        }
        viewHolder.island.setOnClickListener { view: View? ->
            raiseAction(R.id.vo_action_open_island_detail)
        }
    }

    /**
     * Looks up the six child views once per inflated row, so each bind reuses them without calling
     * findViewById again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: AppCompatImageView
        val duration: TextView
        val desc: TextView
        val avatar: AppCompatImageView
        val name: TextView
        val island: TextView

        init {
            poster = itemView.findViewById(R.id.iv_poster)
            duration = itemView.findViewById(R.id.tv_duration)
            desc = itemView.findViewById(R.id.tv_desc)
            avatar = itemView.findViewById(R.id.iv_avatar)
            name = itemView.findViewById(R.id.tv_name)
            island = itemView.findViewById(R.id.tv_island)
        }
    }

}
