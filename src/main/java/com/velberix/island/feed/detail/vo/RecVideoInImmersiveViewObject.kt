/*
 * Declares the recommended-video item for the immersive layout. It passes all constructor
 * arguments through to VideoRecBaseViewObject and overrides only hooks: the layout resource, a
 * span size of one, side-margin handling, a fixed 16 dp side margin and the image corner radius.
 */
package com.velberix.island.feed.detail.vo

import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class RecVideoInImmersiveViewObject constructor(
        context: Context,
        videoData: Video,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
) : VideoRecBaseViewObject(context, videoData, actionDelegateFactory, viewObjectFactory) {
    override fun getLayoutId(): Int {
        return R.layout.item_rec_video_in_immersvie
    }

    override fun ignoreSideMargin(): Boolean {
        return true
    }

    override fun getSpanSize(): Int {
        return 1
    }

    /**
     * Converts 5 dp to pixels on every read instead of caching it, so the value follows the
     * current display metrics.
     */
    override val imageCornerRadius: Int
        get() = ScreenUtils.dpToPx(5.toFloat())

    override fun getSideMarginForMultiColumn(): Int = DensityUtils.dpToPx(16.toFloat())
}
