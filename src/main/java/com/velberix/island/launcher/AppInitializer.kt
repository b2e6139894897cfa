/*
 * Implements the two ApplicationInitListener hooks. The plain init hook does no work of its own.
 * The after-privacy-agree hook passes the call on to the interface's default. Each hook first
 * offers the call to PatchProxy through the shared changeQuickRedirect field and skips its body
 * when the proxy reports it handled the call. AppMethodBeat.i and AppMethodBeat.o bracket every
 * exit path with the same id.
 */
package com.velberix.island.launcher

import android.app.Application
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.router.ApplicationInitListener
import com.tencent.matrix.trace.core.AppMethodBeat

class AppInitializer : ApplicationInitListener {

    override fun onApplicationInit(application: Application) {
        AppMethodBeat.i(14745)
        if (PatchProxy.proxy(arrayOf<Any?>(application), this, changeQuickRedirect, false, 2517,
                        arrayOf<Class<*>>(Application::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14745)
        } else {
            AppMethodBeat.o(14745)
        }
    }

    override fun onApplicationInitAfterPrivacyAgree(application: Application) {
        AppMethodBeat.i(14746)
        if (PatchProxy.proxy(arrayOf<Any?>(application), this, changeQuickRedirect, false, 2518,
                        arrayOf<Class<*>>(Application::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14746)
        } else {
            super.onApplicationInitAfterPrivacyAgree(application)
            AppMethodBeat.o(14746)
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
