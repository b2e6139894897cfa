/*
 * Binds a Video to a timeline card: it fills the poster, duration, title, author avatar and name,
 * relative post time and like and comment counts, and wires taps to action ids. The poster loads
 * twice. A first request shows it at once. A posted request then reloads it with a horizontal crop
 * offset, because that offset depends on the laid-out view size. Two view objects are equal when
 * their data is equal.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonbase.util.transform.CenterCropWithOffset
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * T is bounded by ViewHolder, so subclasses can supply a holder subclass and still use this
 * binding.
 */
open class TimelineItemViewObject<T : TimelineItemViewObject.ViewHolder>(
    context: Context,
    data: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<T>(context, data, actionDelegateFactory, viewObjectFactory) {
    override fun getLayoutId() = R.layout.item_timeline_list

    override fun onBindViewHolder(holder: T) {
        val video = data as Video
        // Once the poster is laid out, reload it cropped around the offset for its size
        holder.posterView.post {
            // The poster's height and width are read inside post because they are zero until
            // layout; the offset falls back to 0f when the feed service is absent.
            val friendlyOffset = FeedServiceHolder.getFeedService()
                ?.getFriendlyVideoOffset(video, holder.posterView.height, holder.posterView.width) ?: 0f
            ImageLoader.newRequest(holder.posterView.context)
                .setUrl(video.posterUrl)
                .roundCorner()
                .cornerType(CornerType.ALL)
                .setRoundCornerRadius(ScreenUtils.dpToPx(10f))
                .enableCrossFade()
                .setTransformation(CenterCropWithOffset(friendlyOffset, 0f))
                .into(holder.posterView)
        }
        // This request runs straight away, without the offset crop, so the poster appears before
        // layout finishes; the posted request above targets the same view afterwards.
        ImageLoader.newRequest(context)
            .setUrl(video.posterUrl)
            .roundCorner()
            .cornerType(CornerType.ALL)
            .setRoundCornerRadius(ScreenUtils.dpToPx(10f))
            .enableCrossFade()
            .into(holder.posterView)

        holder.durationView.text = TimeUtils.toVideoDuration(video.durationSeconds)
        holder.descView.text = video.title

        ImageLoader.newRequest(context)
            .setUrl(video.authorInfo?.headIcon)
            .circleCrop()
            .enableCrossFade()
            .into(holder.avatarView)
        holder.nameView.text = video.authorInfo?.nickname
        holder.timestampView.text = TimeFormatter.formatRelativeTime(video.createTime, System.currentTimeMillis())
        // A zero count shows the localized label instead of a number; for example, supportCount 0
        // shows the like string and 1200 shows CountFormatter's text.
        holder.likeView.text = if (video.supportCount > 0) {
            CountFormatter.formatCount(video.supportCount)
        } else {
            context.getString(R.string.like)
        }
        holder.commentView.text = if (video.reviewCount > 0) {
            CountFormatter.formatCount(video.reviewCount)
        } else {
            context.getString(R.string.comment)
        }

        holder.commentView.setOnClickListener {
            raiseAction(R.id.vo_action_open_comment_tab)
        }


        holder.itemView.setOnClickListener {
            raiseAction(R.id.vo_action_post_item_click)
        }
        // The avatar and the name raise the same action id, so both taps go to one handler.
        holder.avatarView.setOnClickListener {
            raiseAction(R.id.vo_action_post_avatar_click)
        }
        holder.nameView.setOnClickListener {
            raiseAction(R.id.vo_action_post_avatar_click)
        }
    }

    /**
     * Equality and hashCode both rest on data alone, so the two stay consistent; a
     * non-TimelineItemViewObject argument falls back to super.equals.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TimelineItemViewObject<*>) {
            data == other.data
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    /**
     * Views are looked up once when the holder is built, so the inflated layout must contain every
     * one of these ids.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val posterView: AppCompatImageView = itemView.findViewById(R.id.iv_poster)
        val durationView: TextView = itemView.findViewById(R.id.tv_duration)
        val descView: TextView = itemView.findViewById(R.id.tv_desc)
        val avatarView: AppCompatImageView = itemView.findViewById(R.id.iv_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val timestampView: TextView = itemView.findViewById(R.id.tv_timestamp)
        val likeView: TextView = itemView.findViewById(R.id.tv_like)
        val commentView: TextView = itemView.findViewById(R.id.tv_comment)
    }
}
