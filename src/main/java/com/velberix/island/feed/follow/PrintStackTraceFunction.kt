/*
 * Acts as a Kotlin (Throwable) -> Unit function object that prints each Throwable's stack trace.
 * invoke delegates to printStackTrace, so FunctionConsumer can wrap this object as an Rx error
 * handler.
 */
package com.velberix.island.feed.follow

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

object PrintStackTraceFunction : (Throwable) -> Unit {
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null

    override fun invoke(throwable: Throwable) {
        AppMethodBeat.i(13307);
        printStackTrace(throwable)
        AppMethodBeat.o(13307);
    }

    fun printStackTrace(throwable: Throwable) {
        AppMethodBeat.i(13308);
        // If a patch set through patchRedirect handles the call, the method returns without
        // printing the stack trace.
        if (PatchProxy.proxy(arrayOf<Any>(throwable), this, patchRedirect, false, 1311, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13308);
            return
        }
        throwable.printStackTrace()
        AppMethodBeat.o(13308);
    }
}
