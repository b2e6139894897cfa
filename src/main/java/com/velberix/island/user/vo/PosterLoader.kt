/*
 * Loads a video's poster into a card's image view as a Runnable, so it can be queued with
 * View.post and run later. It asks the feed service for a crop offset based on the view's current
 * height and width. It then requests a center-cropped image with rounded corners, shifted by that
 * offset.
 */
package com.velberix.island.user.vo

import androidx.appcompat.widget.AppCompatImageView

import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.imageloader.shape.CornerType
import com.galbelix.commonbase.util.transform.CenterCropWithOffset
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class PosterLoader constructor(
    private val view: AppCompatImageView,
    private val video: Video,
    private val holder: FeedItemViewObject.ViewHolder
) : Runnable {

    override fun run() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4199, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Uses 0f when no feed service is available or it returns null, which leaves a plain
        // center crop.
        val offset =
            FeedServiceHolder.getFeedService()?.getFriendlyVideoOffset(video, view.height, view.width) ?: 0f
        // The image goes into holder.poster, which is the same view whose size produced the offset
        // when called from FeedItemViewObject.
        ImageLoader.newRequest(view.context)
            .load(video.posterUrl)
            .centerCrop()
            .corners(CornerType.ALL)
            .radius(ScreenUtils.dpToPx(10f))
            .build()
            .transform(CenterCropWithOffset(offset, 0f))
            .into(holder.poster)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
