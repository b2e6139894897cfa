/*
 * Reuses FocusItemViewObject for a Video but gives its holder a 16:9 poster.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class TimelineHorizontalViewObject(
  context: Context, data: Video,
  actionDelegateFactory: ActionResolver,
  viewObjectFactory: ViewObjectFactory
) :
  FocusItemViewObject<TimelineHorizontalViewObject.ViewHolder>(
    context, data, actionDelegateFactory, viewObjectFactory
  ) {


  class ViewHolder(itemView: View) : FocusItemViewObject.ViewHolder(itemView) {

    init {
      // The cast assumes posterView sits inside a ConstraintLayout, and the ratio is set once when
      // the holder is created, so every bind keeps 16:9.
      val params = posterView.layoutParams as ConstraintLayout.LayoutParams
      params.dimensionRatio = "16:9"

    }
  }
}
