/*
 * Builds the feed's video view objects for a Video: one function returns a VideoViewObject, the
 * other a ListPlayerViewObject. Each function first hands its arguments, their classes and the
 * expected return class to PatchProxy.proxy together with changeQuickRedirect. When that call
 * reports isSupported, its result is cast to ViewObject and returned instead of running the body.
 * Otherwise the view object is constructed directly from the same four arguments. The object keeps
 * no state besides changeQuickRedirect.
 */
package com.velberix.island.feed.vo

import android.content.Context

import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

object FeedViewObjectFactory {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    fun createVideoViewObject(
        video: Video,
        context: Context,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        AppMethodBeat.i(14143)
        // The argument array and the class array must list the same types in the same order, and
        // ViewObject::class.java names the return type the patched result must have.
        val result = PatchProxy.proxy(
            arrayOf(
                video,
                context,
                actionDelegateFactory,
                viewObjectFactory
            ), this, changeQuickRedirect, false, 1987,
            arrayOf<Class<*>>(
                Video::class.java,
                Context::class.java,
                ActionResolver::class.java,
                ViewObjectFactory::class.java
            ), ViewObject::class.java
        )
        if (result.isSupported) {
            // A patched result of any other type fails this cast with a ClassCastException.
            val patched = result.result as ViewObject<*>
            AppMethodBeat.o(14143)
            return patched
        }
        // VideoViewObject's constructor takes context before video, the reverse of this function's
        // parameter order.
        val viewObject = VideoViewObject(
            context, video, actionDelegateFactory, viewObjectFactory
        )

        AppMethodBeat.o(14143)
        return viewObject
    }

    fun createListPlayerViewObject(
        context: Context,
        video: Video,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        AppMethodBeat.i(14144)
        val result = PatchProxy.proxy(
            arrayOf(
                context,
                video,
                actionDelegateFactory,
                viewObjectFactory
            ), this, changeQuickRedirect, false, 1989,
            arrayOf<Class<*>>(
                Context::class.java,
                Video::class.java,
                ActionResolver::class.java,
                ViewObjectFactory::class.java
            ), ViewObject::class.java
        )
        if (result.isSupported) {
            val patched = result.result as ViewObject<*>
            AppMethodBeat.o(14144)
            return patched
        }
        val viewObject = ListPlayerViewObject(context, video, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(14144)
        return viewObject
    }
}
