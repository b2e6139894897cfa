/*
 * Creates a RecTitleViewObject for a String item. The list framework calls createViewObject, which
 * delegates to createRecTitleViewObject and returns its result typed as ViewObject. A loaded
 * Robust patch may return its own RecTitleViewObject. Otherwise a new one is built from the
 * String, context, action resolver and view-object factory. The singleton object shares one
 * redirectPatch across all calls.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.feed.vo.RecTitleViewObject
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

object RecTitleViewObjectFactory : ItemListener<String> {
    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null

    override fun createViewObject(data: String, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        AppMethodBeat.i(13254)
        val viewObject = createRecTitleViewObject(data, context, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13254)
        return viewObject
    }

    fun createRecTitleViewObject(data: String, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): RecTitleViewObject {
        AppMethodBeat.i(13255)
        // String::class.java in the type array matches the data parameter, and a patch result is
        // cast to RecTitleViewObject.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(data, context, actionDelegateFactory, viewObjectFactory), this, redirectPatch, false, 1279, arrayOf(String::class.java, Context::class.java, ActionResolver::class.java, ViewObjectFactory::class.java), RecTitleViewObject::class.java)
        if (result.isSupported) {
            val patched = result.result as RecTitleViewObject
            AppMethodBeat.o(13255)
            return patched
        }
        // The constructor takes context and then data, swapped relative to this method's
        // parameters. Each call creates a fresh instance.
        val viewObject = RecTitleViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13255)
        return viewObject
    }
}
