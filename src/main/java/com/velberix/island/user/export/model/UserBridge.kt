/*
 * Holds an optional, mutable UserInfo and gives the holder value semantics based only on that one
 * property. equals, hashCode and toString each first ask PatchProxy whether a patch handles the
 * call and return the patched result if so. Otherwise they fall back to comparing, hashing or
 * printing userInfo. Each return path closes the AppMethodBeat trace with the same id that opened
 * it, so entry and exit stay paired.
 */
package com.velberix.island.user.export.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * UserBridge
 * @property userInfo UserInfo?
 */
class UserBridge(var userInfo: UserInfo? = null) {


    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(16103);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 3633, arrayOf<Class<*>?>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val isEqual = proxyResult.result as Boolean
            AppMethodBeat.o(16103);
            return isEqual
        }
        if (this === other) {
            AppMethodBeat.o(16103);
            return true
        }
        if (other !is UserBridge) {
            AppMethodBeat.o(16103);
            return false
        }
        // Uses UserInfo's own equals, so two bridges that both hold null are equal.
        if (userInfo != other.userInfo) {
            AppMethodBeat.o(16103);
            return false
        }
        AppMethodBeat.o(16103);
        return true
    }

    override fun hashCode(): Int {
        AppMethodBeat.i(16102);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3632, arrayOfNulls<Class<*>>(0), Int::class.javaPrimitiveType)
        if (proxyResult.isSupported) {
            val patched = proxyResult.result as Int
            AppMethodBeat.o(16102);
            return patched
        }
        // A null userInfo hashes to 0, which agrees with equals treating two null holders as
        // equal. Because userInfo is a var, reassigning it while the bridge is a hash key changes
        // its bucket.
        var r = userInfo?.hashCode() ?: 0
        AppMethodBeat.o(16102);
        return r;
    }

    override fun toString(): String {
        AppMethodBeat.i(16101);
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3631, arrayOfNulls<Class<*>>(0), String::class.java)
        val toString = if (proxyResult.isSupported) proxyResult.result as String else "UserBridge(userInfo=$userInfo)"
        AppMethodBeat.o(16101);
        return toString;
    }

    /**
     * This single static field serves every instance's proxy calls.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }


}
