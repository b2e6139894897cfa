/*
 * Registers the device with the push server at application start-up. Registration runs on every
 * login-state event from the account service, and again once the user accepts the privacy terms.
 * Each method first gives the Robust PatchProxy a chance to handle the call and returns early if a
 * patch does. Each method also brackets its body with matching Matrix AppMethodBeat enter and exit
 * calls.
 */
package com.galbelix.push

import android.app.Application
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.router.ApplicationInitListener
import com.galbelix.push.manager.PushManager
import com.tencent.matrix.trace.core.AppMethodBeat
import io.reactivex.functions.Consumer

class PushInitializer : ApplicationInitListener {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onApplicationInit(application: Application) {
        AppMethodBeat.i(20331)
        // If a patch in changeQuickRedirect handles this call, its body replaces this one, and the
        // exit marker is still written so every enter stays paired.
        if (PatchProxy.proxy(arrayOf(application), this, changeQuickRedirect, false, 8225, arrayOf(Application::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(20331)
            return
        }
        val accountService = AccountServiceLocator.getAccountService()
        // With no account service, no login consumer is added, and push registration is only
        // reached through the privacy-agreed callback.
        if (accountService != null) {
            // The consumer ignores the loggedIn value, so both login and logout events call
            // registerWithServer again.
            accountService.registerLoginConsumer(Consumer<Boolean> { loggedIn ->
                AppMethodBeat.i(20333)
                AppMethodBeat.i(20334)
                if (PatchProxy.proxy(arrayOf(loggedIn), this, changeQuickRedirect, false, 8227, arrayOf(Boolean::class.javaObjectType), Void.TYPE).isSupported) {
                    AppMethodBeat.o(20334)
                    AppMethodBeat.o(20333)
                    return@Consumer
                }
                PushManager.registerWithServer()
                AppMethodBeat.o(20334)
                AppMethodBeat.o(20333)
            })
        }
        AppMethodBeat.o(20331)
    }

    override fun onApplicationInitAfterPrivacyAgree(application: Application) {
        AppMethodBeat.i(20332)
        if (PatchProxy.proxy(arrayOf(application), this, changeQuickRedirect, false, 8226, arrayOf(Application::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(20332)
            return
        }
        PushManager.retryRegister()
        AppMethodBeat.o(20332)
    }
}
