/*
 * Serves as an RxJava error callback that prints the stack trace of each Throwable it receives,
 * unless a patch set through patchRedirect handles the call instead.
 */
package com.velberix.island.feed.follow

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

import io.reactivex.functions.Consumer

object ErrorLoggingConsumer : Consumer<Throwable> {
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null

    override fun accept(throwable: Throwable) {
        AppMethodBeat.i(13302);
        logError(throwable)
        AppMethodBeat.o(13302);
    }

    fun logError(throwable: Throwable) {
        AppMethodBeat.i(13303);
        // If PatchProxy reports the call as supported, the patch has already run, so the method
        // returns without printing the stack trace.
        if (PatchProxy.proxy(arrayOf<Any>(throwable), this, patchRedirect, false, 1310, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13303);
            return
        }
        throwable.printStackTrace()
        AppMethodBeat.o(13303);
    }
}
