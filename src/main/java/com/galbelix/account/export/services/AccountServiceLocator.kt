/*
 * Finds the AccountService for callers. The getter first asks PatchProxy, using patchRedirect and
 * the index 4391. If the proxy reports the call as supported, its result is cast and returned;
 * otherwise the Router looks the service up by interface and the key "Account".
 */
package com.galbelix.account.export.services

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.sankuai.waimai.router.Router

object AccountServiceLocator {

    @JvmField
    var patchRedirect: ChangeQuickRedirect? = null

    /**
     * Computed on every read with no caching, and the result may be null.
     */
    val accountService: AccountService?
        @JvmName("accountService") get() {
            val result = PatchProxy.proxy(
                arrayOfNulls(
                    0
                ), this, patchRedirect, false, 4391, arrayOfNulls<Class<*>>(0), AccountService::class.java
            )
            return if (result.isSupported) result.result as AccountService?
            else Router.getService<AccountService, AccountService>(AccountService::class.java, "Account")
        }

    // The same lookup under the other names callers use.
    @JvmField val instance = this
    fun getAccountService() = accountService
    fun getService() = accountService
    fun getInstance() = accountService
    fun get() = accountService
}
