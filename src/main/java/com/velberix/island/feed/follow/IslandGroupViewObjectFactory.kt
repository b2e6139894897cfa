/*
 * Builds the feed item for a FocusDataEntity. The list framework calls createViewObject, which
 * delegates to createIslandGroupViewObject and returns the result as a plain ViewObject.
 * createIslandGroupViewObject lets a loaded Robust patch supply the IslandGroupViewObject and
 * otherwise constructs a new one from the four inputs. The object is a singleton, so one
 * redirectPatch serves all callers.
 */
package com.velberix.island.feed.follow

import android.content.Context
import com.velberix.island.feed.vo.IslandGroupViewObject
import com.velberix.island.user.export.model.FocusDataEntity
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

object IslandGroupViewObjectFactory : ItemListener<FocusDataEntity> {
    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null

    override fun createViewObject(data: FocusDataEntity, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        AppMethodBeat.i(13244)
        val viewObject = createIslandGroupViewObject(data, context, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13244)
        return viewObject
    }

    internal fun createIslandGroupViewObject(data: FocusDataEntity, context: Context, actionDelegateFactory: ActionResolver, viewObjectFactory: ViewObjectFactory): IslandGroupViewObject {
        AppMethodBeat.i(13245)
        // Passing IslandGroupViewObject::class.java as the return type tells the proxy what a
        // patch must return, since the patch result is cast to that type.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(data, context, actionDelegateFactory, viewObjectFactory), this, redirectPatch, false, 1275, arrayOf(FocusDataEntity::class.java, Context::class.java, ActionResolver::class.java, ViewObjectFactory::class.java), IslandGroupViewObject::class.java)
        if (result.isSupported) {
            val patched = result.result as IslandGroupViewObject
            AppMethodBeat.o(13245)
            return patched
        }
        // The constructor takes context first and data second, the reverse of this method's
        // parameter order. A new IslandGroupViewObject is made on each call, and nothing is
        // cached.
        val viewObject = IslandGroupViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        AppMethodBeat.o(13245)
        return viewObject
    }
}
