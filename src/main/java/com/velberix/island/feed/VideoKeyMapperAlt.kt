/*
 * Computes the same ratio-type Int key as VideoKeyMapper for an ItemBinder, with its own trace ids
 * and patch index. map casts each item to Video and calls getSortKey, where a supported Robust
 * patch result replaces video.getRatioType().
 */
package com.velberix.island.feed

import com.velberix.island.feed.export.model.Video
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.tencent.matrix.trace.core.AppMethodBeat

object VideoKeyMapperAlt: ItemBinder<Any?, Any> {
     @JvmField
     var patchRedirect: ChangeQuickRedirect? = null
      override fun map(item: Any?): Any {
        AppMethodBeat.i(11265)
        // Any item that is null or not a Video makes this cast throw.
        val sortKey = getSortKey(item as Video)
        AppMethodBeat.o(11265)
        return sortKey
      }

      fun getSortKey(video: Video): Int {
        AppMethodBeat.i(11266)
        // Robust hotfix hook: a loaded patch may replace this method's result.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(video), this, patchRedirect, false, 181, arrayOf<Class<*>?>(
              Video::class.java
            ), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            val intValue = result.result as Int
            // Closing the trace before returning keeps the AppMethodBeat entry and exit calls
            // balanced on the patched path.
            AppMethodBeat.o(11266)
            return intValue
        }

        val sortKey = video.getRatioType()
        AppMethodBeat.o(11266)
        return sortKey
      }
}
