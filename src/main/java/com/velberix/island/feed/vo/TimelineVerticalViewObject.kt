/*
 * Supplies a square-poster variant of FocusItemViewObject; all binding is inherited and only the
 * holder changes.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class TimelineVerticalViewObject(
    context: Context,
    data: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : FocusItemViewObject<TimelineVerticalViewObject.ViewHolder>(
    context, data, actionDelegateFactory, viewObjectFactory
) {
    class ViewHolder(itemView: View) : FocusItemViewObject.ViewHolder(itemView) {
        init {
            // The cast assumes the poster sits in a ConstraintLayout; the ratio is set in init, so
            // it holds before any bind.
            val params = posterView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "4:4"
        }
    }
}
