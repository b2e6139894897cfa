/*
 * Shortens a user name to the length limit read from AppPrefs and offers a short alias for that
 * call. A patch can take over the whole result through PatchProxy before the truncation logic
 * runs.
 */
package com.velberix.island.user.export.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.account.AppPrefs
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * This top-level patch redirect is shared by the static extension below, which passes its receiver
 * as the only proxied argument.
 */
@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

/**
 *
 * 返回美观化的用户名，超过长度上限时截断
 * @return String
 */

fun String.getFriendlyUserName(): String {
    AppMethodBeat.i(16119);
    val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(this), null, changeQuickRedirect, true, 3643, arrayOf<Class<*>?>(String::class.java), String::class.java)
    if (proxyResult.isSupported) {
        val patched = proxyResult.result as String
        AppMethodBeat.o(16119);
        return patched
    }
    var displayName = this
    // With a limit of 8, a 12-character name becomes its first 8 characters. A name of exactly 8
    // characters passes through unchanged.
    if (displayName.length >= AppPrefs.getUserNameLenLimit()) {
        displayName = displayName.substring(0, AppPrefs.getUserNameLenLimit())
    }
    AppMethodBeat.o(16119);
    return displayName

}

fun String.toFriendlyName(): String = getFriendlyUserName()
