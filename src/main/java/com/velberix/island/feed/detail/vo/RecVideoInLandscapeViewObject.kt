/*
 * Declares the recommended-video item for the landscape layout. It passes all constructor
 * arguments straight through to VideoRecBaseViewObject and overrides only the layout resource and
 * the image corner radius.
 */
package com.velberix.island.feed.detail.vo

import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class RecVideoInLandscapeViewObject constructor(
    context: Context,
    videoData: Video,
    actionDelegateFactory: ActionResolver,
    viewObjectFactory: ViewObjectFactory
) : VideoRecBaseViewObject(context, videoData, actionDelegateFactory, viewObjectFactory) {
    override fun getLayoutId(): Int {
        return R.layout.item_rec_video_in_landscape
    }

    /**
     * Converts 5 dp to pixels on each read instead of caching the result, so it follows the
     * current display metrics.
     */
    override val imageCornerRadius: Int
        get() = ScreenUtils.dpToPx(5.toFloat())
}
