/*
 * Adapts FollowFeedFragment.onAvatarClicked to a four-argument function type: invoke and
 * dispatchAvatarClick both pass the context, position, Video and row through unchanged.
 */
package com.velberix.island.feed

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject

class AvatarClickFunction(private val fragment: FollowFeedFragment) : (Context, Int, Video, ViewObject<*>) -> Unit {
    override fun invoke(p1: Context, p2: Int, p3: Video, p4: ViewObject<*>) {
        dispatchAvatarClick(p1, p2, p3, p4)
    }

    fun dispatchAvatarClick(context: Context, position: Int, model: Video, viewObject: ViewObject<*>) {
        fragment.onAvatarClicked(context, position, model, viewObject)
    }
}
