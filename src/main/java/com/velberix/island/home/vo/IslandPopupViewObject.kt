/*
 * Renders one video in a recycler list item: the holder caches the poster, duration and title
 * views, and binding fills them from the Video passed in at construction. A tap becomes an
 * open-video action raised through the base ViewObject, so whatever resolves that action decides
 * what opening means.
 */
package com.velberix.island.home.vo

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.export.model.Video
import com.velberix.island.home.R
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.DebouncedClickListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

class IslandPopupViewObject(
    context: Context,
    private val videoData: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : ViewObject<IslandPopupViewObject.ViewHolder>(
    context, videoData, actionDelegateFactory, viewObjectFactory
) {

    /**
     * Views are looked up once per holder, so rebinding a recycled row only reassigns its text,
     * click listener and image.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoBgView: ImageView = itemView.findViewById(R.id.rec_iv_video_bg)
        val durationView: TextView = itemView.findViewById(R.id.rec_tv_duration)
        val titleView: TextView = itemView.findViewById(R.id.rec_tv_title)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_island_popup_video
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        holder.durationView.text = TimeUtils.formatClock(videoData.durationSeconds)
        holder.titleView.text = videoData.title
        // The listener is replaced on every bind, so a recycled row raises the action for the view
        // object most recently bound to it.
        holder.itemView.setOnClickListener(DebouncedClickListener {
            raiseAction(R.id.vo_action_open_video)
        })
        // The poster gets 5 dp of rounding, converted to pixels, on all four corners, so the
        // radius scales with screen density.
        ImageLoader.newRequest(context)
            .from(videoData.posterUrl)
            .load()
            .corner(ScreenUtils.dp2px(5f))
            .cornerType(CornerType.ALL)
            .build()
            .into(holder.videoBgView)
    }

}
