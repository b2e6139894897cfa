/*
 * Turns a raw list of feed data into view objects for the recycler layout. Each element goes to
 * ItemConverterRegistry.convert with the context and the action router. Elements that convert to
 * null are dropped, and the rest keep their order. A null list yields an empty list. The whole
 * call is first offered to PatchProxy.proxy, and a supported result is returned in its place.
 */
package com.velberix.island.feed.vo

import android.content.Context

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.tencent.matrix.trace.core.AppMethodBeat

import java.util.ArrayList

object ViewObjectListBuilder {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun createViewObjects(
        list: List<*>?,
        context: Context,
        registry: ItemConverterRegistry,
        objectActionRouter: ObjectActionRouter
    ): List<ViewObject<*>> {
        AppMethodBeat.i(14146)
        val result = PatchProxy.proxy(
            arrayOf<Any?>(
                list,
                context,
                registry,
                objectActionRouter
            ), null, changeQuickRedirect, true, 1990,
            arrayOf<Class<*>>(
                List::class.java,
                Context::class.java,
                ItemConverterRegistry::class.java,
                ObjectActionRouter::class.java
            ), List::class.java
        )
        if (result.isSupported) {
            // The cast is unchecked, so element types in a patched list are not verified here.
            val patched = result.result as List<ViewObject<*>>
            AppMethodBeat.o(14146)
            return patched
        }
        // A new list is built on every call, so callers own the result and changes to it do not
        // affect the input.
        val viewObjects = ArrayList<ViewObject<*>>()
        if (list != null) {
            for (o in list) {
                val viewObject = registry.convert(o, context, objectActionRouter)
                // Example: for [a, b, c] where b converts to null, the result is [view object of
                // a, view object of c].
                if (viewObject != null) {
                    viewObjects.add(viewObject)
                }
            }
            AppMethodBeat.o(14146)
            return viewObjects
        }
        // Reached only when list is null, returning the empty list rather than null.
        AppMethodBeat.o(14146)
        return viewObjects
    }
}
