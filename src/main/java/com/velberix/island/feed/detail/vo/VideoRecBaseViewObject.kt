/*
 * Supplies a shared base for video recommendation items. onBindViewHolder fills the duration,
 * like, comment and title text from videoData, makes the whole item raise
 * vo_action_open_video_detail on click, and loads the poster with rounded corners. Subclasses only
 * choose the corner radius through imageCornerRadius. The videoData setter and each bind first
 * offer the call to PatchProxy, which can skip the normal body.
 */
package com.velberix.island.feed.detail.vo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.TimeUtils

/**
 * 视频推荐 ViewObject 基类
 */
abstract class VideoRecBaseViewObject(
    context: Context,
    videoData: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) :
    ViewObject<VideoRecBaseViewObject.ViewHolder>(context, videoData, actionDelegateFactory, viewObjectFactory) {

    /**
     * 视频item图片圆角值
     */
    abstract val imageCornerRadius: Int

    /**
     * 要显示的视频的数据
     */
    var videoData: Video = videoData
        set(value) {
            // A supported PatchProxy result skips the assignment, so the previous video stays in
            // place.
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    1192,
                    arrayOf<Class<*>>(Video::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            field = value
        }

    override fun onBindViewHolder(holder: ViewHolder) {
        if (PatchProxy.proxy(
                arrayOf<Any>(holder),
                this,
                changeQuickRedirect,
                false,
                1191,
                arrayOf<Class<*>>(ViewHolder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // All text is recomputed from the current videoData on every bind, so a value assigned
        // through the setter appears on the next bind.
        holder.durationView.text = TimeUtils.formatDuration(videoData.duration, false)
        // Counts above zero are shown as numbers, so 12 becomes "12"; zero or a negative count
        // shows the R.string.like label instead.
        holder.likeView.text = if (videoData.supportCount > 0) {
            videoData.supportCount.toString()
        } else {
            context.getString(R.string.like)
        }
        // The same rule applies to comments: a reviewCount of 0 shows the R.string.comment label.
        holder.commentView.text = if (videoData.reviewCount > 0) {
            videoData.reviewCount.toString()
        } else {
            context.getString(R.string.comment)
        }
        holder.titleView.text = videoData.title
        // The listener is wrapped in DebouncedClickListener and replaced on each bind, so a
        // recycled item view raises the action for the item bound last.
        holder.itemView.setOnClickListener(DebouncedClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Inside this anonymous object, this is the listener, while changeQuickRedirect
                // resolves to the outer companion's field.
                if (PatchProxy.proxy(
                        arrayOf<Any>(v),
                        this,
                        changeQuickRedirect,
                        false,
                        1193,
                        arrayOf<Class<*>>(View::class.java),
                        Void.TYPE
                    ).isSupported
                ) {
                    AopAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                raiseAction(R.id.vo_action_open_video_detail)
                AopAutoTrackHelper.trackViewOnClick(v)
            }
        }))
        // imageCornerRadius is read here at bind time, after the subclass is fully constructed,
        // and is applied to all four corners of the centre-cropped poster.
        ImageLoader.with(context)
            .load(videoData.posterUrl)
            .centerCrop()
            .cornerRadius(imageCornerRadius)
            .cornerType(CornerType.ALL)
            .build()
            .into(holder.videoBgImage)
    }

    /**
     * Looks up the five views once from the inflated item layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoBgImage: ImageView = itemView.findViewById(R.id.rec_iv_video_bg)
        val durationView: TextView = itemView.findViewById(R.id.rec_tv_duration)
        val likeView: TextView = itemView.findViewById(R.id.rec_tv_like)
        val commentView: TextView = itemView.findViewById(R.id.rec_tv_comment)
        val titleView: TextView = itemView.findViewById(R.id.rec_tv_title)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
