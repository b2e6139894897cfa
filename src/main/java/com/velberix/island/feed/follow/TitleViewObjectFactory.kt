/*
 * Builds a TitleViewObject for each TitleModel item. createViewObject, the ItemListener entry
 * point, delegates to createTitleViewObject and returns the item typed as ViewObject.
 * createTitleViewObject lets a loaded Robust patch return its own TitleViewObject and otherwise
 * constructs a new one. As a singleton object, it shares a single redirectPatch field among all
 * callers.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.feed.model.TitleModel
import com.velberix.island.feed.vo.TitleViewObject
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

object TitleViewObjectFactory : ItemListener<TitleModel> {
    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null

    override fun createViewObject(data: TitleModel, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        AppMethodBeat.i(13218)
        val viewObject = createTitleViewObject(data, context, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13218)
        return viewObject
    }

    fun createTitleViewObject(data: TitleModel, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): TitleViewObject {
        AppMethodBeat.i(13219)
        // The patched result is cast to TitleViewObject, so a patch returning another type would
        // fail at that cast.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(data, context, actionDelegateFactory, viewObjectFactory), this, redirectPatch, false, 1259, arrayOf(TitleModel::class.java, Context::class.java, ActionResolver::class.java, ViewObjectFactory::class.java), TitleViewObject::class.java)
        if (result.isSupported) {
            val patched = result.result as TitleViewObject
            AppMethodBeat.o(13219)
            return patched
        }
        // The arguments are reordered for the constructor, which takes context before data. The
        // action resolver and view-object factory are passed through unchanged.
        val viewObject = TitleViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13219)
        return viewObject
    }
}
