/*
 * Turns each Video into a ListPlayerViewObject that uses the caller's resolver and factory, and
 * tags it with a fixed scene string.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory

internal class VideoPlayerFactory<in T> : ItemListener<Video> {

    override fun createViewObject(video: Video, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ListPlayerViewObject {
        val viewObject = ListPlayerViewObject(context, video, actionDelegateFactory, viewObjectFactory)
        // Every player this factory creates gets the same scene value.
        viewObject.scene = "\u63a8\u8350\u9875"
        return viewObject
    }

    companion object {
        @JvmField
        val instance: VideoPlayerFactory<Any> = VideoPlayerFactory()
    }
}
