/*
 * Exposes Throwable.printStackTrace as a one-argument function, for use where an error callback
 * taking a Throwable is expected. Because no receiver is bound, the Throwable arrives as the
 * argument itself. invoke passes it to printStackTrace2, which lets a Robust patch claim the call
 * through patchRedirect before printing.
 */
package com.velberix.island.feed.fragment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Unbound reference to [Throwable.printStackTrace], used as an error callback. */
object PrintStackTraceRef : FunctionReference(1), Function1<Throwable, Any?> {
    /**
     * Lives directly on the object, so there is exactly one value for this single instance.
     */
    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null

    /**
     * When a patch handles the call, the stack trace is not printed.
     */
    fun printStackTrace2(e: Throwable) {
        AppMethodBeat.i(13315)
        // A hot-fix patch may take over this method.
        if (PatchProxy.proxy(arrayOf<Any>(e), this, patchRedirect, false, 1352, arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13315)
            return
        }
        e.printStackTrace()
        AppMethodBeat.o(13315)
    }

    override fun getOwner(): KDeclarationContainer {
        // Falls back to the Kotlin class of Throwable, the type that declares printStackTrace.
        AppMethodBeat.i(13316)
        val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, patchRedirect, false, 1353, emptyArray<Class<*>>(), KDeclarationContainer::class.java)
        val owner = if (result.isSupported) result.result as KDeclarationContainer else Reflection.getOrCreateKotlinClass(Throwable::class.java)
        AppMethodBeat.o(13316)
        return owner
    }

    override val name: String
        get() = "printStackTrace"

    override fun getSignature(): String = "printStackTrace()V"

    override fun invoke(p1: Throwable) {
        AppMethodBeat.i(13314)
        printStackTrace2(p1)
        AppMethodBeat.o(13314)
    }
}
