/*
 * Square-poster variant of the post list item that keeps the parent's layout and binding and only
 * reshapes the poster.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

class PostItemVerticalViewObject(context: Context, data: Video,
    actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory)
    : PostItemViewObject<PostItemVerticalViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    class ViewHolder(itemView: View) : PostItemViewObject.ViewHolder(itemView) {
        init {
            // Runs after the base holder finds poster; ratio 4:4 sets height equal to width, and
            // the cast requires a ConstraintLayout parent.
            poster.layoutParams.apply {
                (this as ConstraintLayout.LayoutParams).dimensionRatio = "4:4"
            }
        }
    }
}
