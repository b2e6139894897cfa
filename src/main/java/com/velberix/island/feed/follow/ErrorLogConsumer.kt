/*
 * Serves as a shared RxJava error consumer that prints the stack trace of each Throwable it
 * receives, unless a loaded Robust patch takes over logError. accept only wraps logError in
 * AppMethodBeat enter and exit markers.
 */
package com.velberix.island.feed.follow

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null

    override fun accept(throwable: Throwable) {
        AppMethodBeat.i(13265)
        logError(throwable)
        AppMethodBeat.o(13265)
    }

    fun logError(e: Throwable) {
        AppMethodBeat.i(13266)
        if (PatchProxy.proxy(arrayOf(e), this, redirectPatch, false, 1285, arrayOf(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13266)
            return
        }
        e.printStackTrace()
        AppMethodBeat.o(13266)
    }
}
