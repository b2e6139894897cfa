/*
 * Shows a video player with its on-screen controls turned off, chooses how the video is scaled
 * from its width and height, and looks up child views by id through a cache that is built on first
 * use and kept for the life of the view.
 */
package com.velberix.island.playerview.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.galbelix.player.BasePlayerView
import com.galbelix.player.DisplayUtils
import java.util.HashMap

class PreviewPlayerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : BasePlayerView(context, attributeSet, defStyleAttr) {

    init {
        setUseController(false)
    }

    override fun getResizeMode(videoWidth: Float, videoHeight: Float): Int {
        // Height is fixed only when the video is taller than it is wide and its width is also
        // below the display's aspect ratio; in every other case, width is fixed.
        return if (videoWidth < videoHeight && videoWidth < DisplayUtils.getAspectRatio(context)) {
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        } else {
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
    }

    private var viewCache16: HashMap<Int, View>? = null
    override fun findViewCached(resId: Int): View? {
        if (viewCache16 == null) {
            viewCache16 = HashMap()
        }
        // Ids that findViewById cannot find are stored as null, and a null read here cannot be
        // told apart from a missing entry, so those ids are searched again on every call.
        var v = viewCache16!![resId]
        if (v == null) {
            v = findViewById<View>(resId)
            viewCache16!![resId] = v
        }
        return v
    }
}
