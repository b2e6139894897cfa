/*
 * Reuses the normal feed item's binding and changes only the poster's shape: each ViewHolder sets
 * the poster's ConstraintLayout dimensionRatio to 4:4 once, when it is built.
 */
package com.velberix.island.user.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * All binding is inherited from FeedNormalItemViewObject; this class only supplies its own
 * ViewHolder type.
 */
class FeedItemVerticalViewObject(context: Context, data: Video, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory, category: String) : FeedNormalItemViewObject<FeedItemVerticalViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory, category) {

    init {
        AppMethodBeat.i(16757)
        AppMethodBeat.o(16757)
    }

    class ViewHolder(itemView: View) : FeedNormalItemViewObject.ViewHolder(itemView) {

        init {
            // The cast requires poster's parent to be a ConstraintLayout; 4:4 makes width and
            // height equal, and holds across rebinds.
            AppMethodBeat.i(16758)
            (poster.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "4:4"
            AppMethodBeat.o(16758)
        }

    }

}
