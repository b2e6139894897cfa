/*
 * Maps feed items to an Int key for the recycler layout's ItemBinder by reading each Video's ratio
 * type. map casts the item to Video and defers to getSortKey, which lets a Robust patch supply the
 * Int instead.
 */
package com.velberix.island.feed

import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.tencent.matrix.trace.core.AppMethodBeat

object VideoKeyMapper: ItemBinder<Any?, Any> {
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null
      override fun map(item: Any?): Any {
        AppMethodBeat.i(11260)
        // A null item or one that is not a Video fails this cast with an exception.
        val sortKey = getSortKey(item as Video)
        AppMethodBeat.o(11260)
        return sortKey
      }

      fun getSortKey(video: Video): Int {
        AppMethodBeat.i(11261)
        // Robust hotfix hook: a loaded patch may replace this method's result.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(video), this, patchRedirect, false, 179, arrayOf<Class<*>?>(
              Video::class.java
            ), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            // A patched result must be an Int, or this cast throws.
            val intValue = result.result as Int
            AppMethodBeat.o(11261)
            return intValue
        }

        val sortKey = video.getRatioType()
        AppMethodBeat.o(11261)
        return sortKey
      }
}
