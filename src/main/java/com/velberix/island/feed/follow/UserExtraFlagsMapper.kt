/*
 * Maps a UserInfo to the Int held in its extraFlags field as the ItemBinder map step. map
 * delegates to getExtraFlags, which returns a Robust patch's value when one handles the call. No
 * bits are interpreted or changed here.
 */
package com.velberix.island.feed.follow

import com.velberix.island.user.export.model.UserInfo
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.tencent.matrix.trace.core.AppMethodBeat

object UserExtraFlagsMapper : ItemBinder<UserInfo, Int> {
    // Robust hot-fix redirect
    @JvmField
    var redirectPatch: ChangeQuickRedirect? = null

    override fun map(data: UserInfo): Int {
        AppMethodBeat.i(13249)
        val extraFlags = getExtraFlags(data)
        AppMethodBeat.o(13249)
        return extraFlags
    }

    fun getExtraFlags(info: UserInfo): Int {
        AppMethodBeat.i(13250)
        // Integer.TYPE names primitive int as the return type. A patched result arrives boxed and
        // is unboxed by the cast to Int.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(info), this, redirectPatch, false, 1277, arrayOf(UserInfo::class.java), Integer.TYPE)
        if (result.isSupported) {
            val patched = result.result as Int
            AppMethodBeat.o(13250)
            return patched
        }
        val extraFlags = info.extraFlags
        AppMethodBeat.o(13250)
        return extraFlags
    }
}
