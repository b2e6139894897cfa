/*
 * RxJava error consumer that prints each Throwable's stack trace. The instance field is one shared
 * logger, created when the companion object is initialized.
 */
package com.velberix.island.feed.detail

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

class ThrowableLogger<T : Throwable> : Consumer<T> {
    override fun accept(t: T) {
        AppMethodBeat.i(12927)
        logError(t)
        AppMethodBeat.o(12927)
    }

    fun logError(e: Throwable) {
        AppMethodBeat.i(12928)
        // A patch registered in changeRedirect can take over handling. When it reports the call as
        // supported, printStackTrace is skipped.
        if (PatchProxy.proxy(arrayOf<Any?>(e), this, changeRedirect, false, 1051, arrayOf(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(12928)
            return
        }
        // printStackTrace writes to standard error, not to an app logger.
        e.printStackTrace()
        AppMethodBeat.o(12928)
    }

    companion object {
        @JvmField
        val instance: ThrowableLogger<Throwable>

        @JvmField
        var changeRedirect: ChangeQuickRedirect? = null

        init {
            AppMethodBeat.i(12929)
            instance = ThrowableLogger()
            AppMethodBeat.o(12929)
        }
    }
}
