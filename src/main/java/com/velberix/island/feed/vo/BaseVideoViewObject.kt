/*
 * Binds a Video to the shared video list item: the like and comment counts, the heart icon, and
 * click listeners that turn taps into actions raised through the base ViewObject. The generic
 * holder type lets subclasses extend ViewHolder with more views while reusing this binding.
 * onBindViewHolder also keeps the holder it last received in viewHolder.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.LikeClapShineView
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

open class BaseVideoViewObject<T : BaseVideoViewObject.ViewHolder>
constructor(
  context: Context, data: Any, actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) :
    ViewObject<T>(context, data, actionDelegateFactory, viewObjectFactory) {

  /**
   * Guards setCombinedDrawable so the icon is applied only on its first call; later changes to
   * combinedState have no effect for this instance.
   */
  private var hasCombinedDrawableSet = false

  /**
   * Read by setCombinedDrawable: 0 picks the share icon and 1 picks the more icon.
   */
  var combinedState = 0

  var viewHolder: T? = null

  override fun getLayoutId(): Int {
    return R.layout.item_base_video_list
  }

  override fun onBindViewHolder(
    viewHolder: T
  ) {
    this.viewHolder = viewHolder
    // Unchecked cast: data that is not a Video throws ClassCastException here.
    val video = data as Video
    // Zero or negative counts show the localized label instead of a number; for example,
    // supportCount 0 shows the like string, while 1200 is passed to CountFormatter.
    viewHolder.tvLike.text = if (video.supportCount > 0) CountFormatter.formatCount(
        video.supportCount) else context.getString(R.string.like)
    viewHolder.tvComment.text = if (video.reviewCount > 0) CountFormatter.formatCount(
        video.reviewCount) else context.getString(R.string.comment)
    val like = if (video.isLike) R.drawable.ic_like_highlight else R.drawable.ic_like_normal
    viewHolder.ivHeart.setImageResource(like)

    // Listeners are set again on every bind, so a recycled holder raises actions for this object
    // rather than for the one it showed before.
    viewHolder.tvComment.setOnClickListener {
      raiseAction(R.id.vo_action_video_input_comment_click)
    }
    viewHolder.likeView.setOnClickListener {
      raiseAction(R.id.vo_action_video_like_click)
    }
  }

  // Sets the top drawable once: share icon for state 0, "more" icon for state 1.
  private fun setCombinedDrawable(view: TextView) {
    if (!hasCombinedDrawableSet) {
      // Any value other than 0 or 1 sets no drawable, yet the flag below is still set, so no later
      // call can add one.
      when (combinedState) {
        0 -> view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_share, 0,
            0)
        1 -> view.setCompoundDrawablesWithIntrinsicBounds(0,
            R.drawable.ic_combined_more, 0, 0)
      }
      hasCombinedDrawableSet = true
    }
  }

  open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tvComment: TextView = itemView.findViewById(R.id.tv_comment)
    var tvLike: TextView = itemView.findViewById(R.id.tv_like)

    var likeView: View = itemView.findViewById(R.id.cl_like)

    var ivHeart: LikeClapShineView = itemView.findViewById(R.id.iv_heart)
  }
}
