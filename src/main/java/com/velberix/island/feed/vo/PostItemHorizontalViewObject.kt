/*
 * Post list item that keeps all of PostItemViewObject's behaviour and only supplies a holder whose
 * poster has a fixed 16:9 ratio.
 */
package com.velberix.island.feed.vo

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

/**
 * 列表项横向的
 */
class PostItemHorizontalViewObject(context: Context, data: Video, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory) : PostItemViewObject<PostItemHorizontalViewObject.ViewHolder>(context, data, actionDelegateFactory, viewObjectFactory) {

    class ViewHolder(itemView: View) : PostItemViewObject.ViewHolder(itemView) {

        /**
         * Runs once when the holder is created, so every later bind of a recycled holder keeps
         * 16:9. The poster's layout params must be ConstraintLayout params, or the cast throws.
         */
        init {
            // 添加图片调整比例
            var ratioLayoutParams: ConstraintLayout.LayoutParams = poster.getLayoutParams() as ConstraintLayout.LayoutParams
            ratioLayoutParams.dimensionRatio = "16:9"
        }
    }

}
