/*
 * Wraps Throwable.printStackTrace as a single Function1 object that takes the throwable as its
 * argument rather than binding it. invoke goes to reportError, which yields to PatchProxy when
 * PatchProxy reports support, and otherwise prints the stack trace. getOwner, name and
 * getSignature describe printStackTrace on Throwable for reflection, and getOwner shares the
 * object's changeQuickRedirect with reportError.
 */
package com.velberix.island.feed

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/**
 * Reference to [Throwable.printStackTrace].
 */
object StackTracePrinter : FunctionReference(1), Function1<Throwable, Any?> {
    /**
     * The object's initialization is wrapped in its own pair of trace markers.
     */
    init {
        AppMethodBeat.i(11122)
        AppMethodBeat.o(11122)
    }

    override operator  fun invoke(throwable: Throwable) {
        AppMethodBeat.i(11119);
        reportError(throwable);
        AppMethodBeat.o(11119)
    }

    fun reportError(e: Throwable) {
        AppMethodBeat.i(11120);
        // If PatchProxy reports the call as supported, the trace is not printed, and the exit
        // marker still runs.
        if (PatchProxy.proxy(arrayOf<Any>(e), this, changeQuickRedirect, false, 78,
                        arrayOf<Class<*>>(Throwable::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11120);
            return
        }
        // Throwable.printStackTrace writes the trace and its cause chain to standard error.
        e.printStackTrace()
        AppMethodBeat.o(11120)
    }

    override fun getOwner(): KDeclarationContainer {
        AppMethodBeat.i(11121);
        var proxy = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 79,
                emptyArray<Class<*>>(), KDeclarationContainer::class.java)
        var declarationContainer: KDeclarationContainer
        if (proxy.isSupported) {
            declarationContainer = proxy.result as KDeclarationContainer
        } else {
            // With no patch result, the owner is Throwable::class, the class that declares
            // printStackTrace.
            declarationContainer = Throwable::class
        }
        AppMethodBeat.o(11121);
        return declarationContainer
    }

    override val name: String
        get() {
            return "printStackTrace"
        }

    /**
     * The descriptor has no parameters because the throwable is the instance being called on; the
     * arity of 1 given to FunctionReference counts that instance.
     */
    override fun getSignature(): String {
        return "printStackTrace()V"
    }
    /**
     * Because this is an object, JvmField makes the property a static field on the object's class.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
}
